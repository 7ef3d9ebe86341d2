/*
 * Builds and animates a uniform polyhedron chosen from a table of Wythoff symbols, drawing only
 * the parts of its self-intersecting faces that form the outer surface. The animation thread only
 * asks for repaints, and all the work happens in synchronized update. Its pass with frame 0 builds
 * the polyhedron, merges coincident vertices and duplicate faces, cuts each representative face
 * into cells along the other face planes, and classifies those cells outward from the boundary
 * faces. That pass fills shared arrays of segments, sort codes and isometry tables. On later
 * frames drawScene and renderSegment read them after the face planes and isometries are turned a
 * little, then paint the segments in key order into an off-screen buffer. A mouse click resets
 * frame to 0 so that the next update rebuilds everything.
 */
package egan.applets;

import egan.geometry.Gon3D;
import egan.geometry.GonND;
import egan.geometry.Graph;
import egan.geometry.GraphEdge;
import egan.geometry.GraphNode;
import egan.geometry.GraphNodeLink;
import egan.geometry.PlanarGraph;
import egan.geometry.PointManager;
import egan.geometry.Polyhedron;
import egan.graphics.BgTiler;
import egan.graphics.GraphicsUtils;
import egan.util.Utils;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.BitSet;
import java.util.Vector;

/**
 * Threads share state only through this object's monitor: run reads lastPaint under it, and update
 * and the mouse handlers are synchronized, so a rebuild never overlaps a drawing pass.
 */
public class Wythoff extends Applet implements Runnable {
   // each entry: three {numerator, denominator} pairs, then {bar position, group order}
   static final int[][][] polyList = { 
     { { 1, 2 }, { 1, 7 }, { 1, 2 }, { 2,  28 } },
     { { 1, 2 }, { 1, 2 }, { 1, 7 }, { 0,  28 } },
     { { 1, 2 }, { 2, 7 }, { 1, 2 }, { 2,  28 } },
     { { 1, 2 }, { 1, 2 }, { 2, 7 }, { 0,  28 } },
     { { 1, 2 }, { 1, 2 }, { 3, 7 }, { 0,  28 } },
     { { 1, 3 }, { 1, 2 }, { 1, 3 }, { 1,  24 } },
     { { 1, 2 }, { 1, 3 }, { 1, 3 }, { 2,  24 } },
     { { 2, 3 }, { 1, 3 }, { 1, 3 }, { 2,  24 } },
     { { 2, 3 }, { 1, 3 }, { 1, 2 }, { 2,  24 } },
     { { 1, 4 }, { 1, 2 }, { 1, 3 }, { 1,  48 } },
     { { 1, 3 }, { 1, 2 }, { 1, 4 }, { 1,  48 } },
     { { 1, 2 }, { 1, 3 }, { 1, 4 }, { 1,  48 } },
     { { 1, 2 }, { 1, 4 }, { 1, 3 }, { 2,  48 } },
     { { 1, 2 }, { 1, 3 }, { 1, 4 }, { 2,  48 } },
     { { 1, 3 }, { 1, 4 }, { 1, 2 }, { 2,  48 } },
     { { 1, 2 }, { 1, 3 }, { 1, 4 }, { 3,  48 } },
     { { 1, 2 }, { 1, 3 }, { 1, 4 }, { 0,  48 } },
     { { 2, 3 }, { 1, 4 }, { 1, 4 }, { 2,  48 } },
     { { 1, 3 }, { 1, 4 }, { 3, 4 }, { 2,  48 } },
     { { 3, 4 }, { 1, 4 }, { 1, 3 }, { 2,  48 } },
     { { 3, 4 }, { 1, 3 }, { 1, 4 }, { 3,  48 } },
     { { 2, 3 }, { 1, 4 }, { 1, 2 }, { 2,  48 } },
     { { 2, 3 }, { 1, 2 }, { 1, 4 }, { 3,  48 } },
     { { 1, 2 }, { 1, 3 }, { 3, 4 }, { 2,  48 } },
     { { 3, 4 }, { 1, 2 }, { 1, 3 }, { 3,  48 } },
     { { 3, 4 }, { 2, 3 }, { 1, 2 }, { 3,  48 } },
     { { 1, 5 }, { 1, 2 }, { 1, 3 }, { 1, 120 } },
     { { 1, 3 }, { 1, 2 }, { 1, 5 }, { 1, 120 } },
     { { 1, 2 }, { 1, 3 }, { 1, 5 }, { 1, 120 } },
     { { 1, 2 }, { 1, 5 }, { 1, 3 }, { 2, 120 } },
     { { 1, 2 }, { 1, 3 }, { 1, 5 }, { 2, 120 } },
     { { 1, 3 }, { 1, 5 }, { 1, 2 }, { 2, 120 } },
     { { 1, 2 }, { 1, 3 }, { 1, 5 }, { 3, 120 } },
     { { 1, 2 }, { 1, 3 }, { 1, 5 }, { 0, 120 } },
     { { 1, 3 }, { 2, 5 }, { 1, 3 }, { 1, 120 } },
     { { 2, 5 }, { 1, 3 }, { 1, 3 }, { 2, 120 } },
     { { 2, 5 }, { 1, 3 }, { 1, 3 }, { 0, 120 } },
     { { 2, 3 }, { 1, 5 }, { 1, 5 }, { 2, 120 } },
     { { 1, 5 }, { 1, 2 }, { 2, 5 }, { 1, 120 } },
     { { 2, 5 }, { 1, 2 }, { 1, 5 }, { 1, 120 } },
     { { 1, 2 }, { 2, 5 }, { 1, 5 }, { 1, 120 } },
     { { 1, 2 }, { 2, 5 }, { 1, 5 }, { 2, 120 } },
     { { 2, 5 }, { 1, 5 }, { 1, 2 }, { 2, 120 } },
     { { 1, 2 }, { 2, 5 }, { 1, 5 }, { 3, 120 } },
     { { 1, 2 }, { 2, 5 }, { 1, 5 }, { 0, 120 } },
     { { 1, 3 }, { 3, 5 }, { 1, 5 }, { 1, 120 } },
     { { 1, 3 }, { 1, 5 }, { 3, 5 }, { 2, 120 } },
     { { 3, 5 }, { 1, 3 }, { 1, 5 }, { 2, 120 } },
     { { 3, 5 }, { 1, 5 }, { 1, 3 }, { 2, 120 } },
     { { 3, 5 }, { 1, 3 }, { 1, 5 }, { 3, 120 } },
     { { 3, 5 }, { 1, 3 }, { 1, 5 }, { 0, 120 } },
     { { 2, 3 }, { 1, 3 }, { 1, 5 }, { 1, 120 } },
     { { 2, 3 }, { 1, 5 }, { 1, 3 }, { 2, 120 } },
     { { 2, 3 }, { 1, 3 }, { 1, 5 }, { 2, 120 } },
     { { 2, 3 }, { 1, 3 }, { 1, 5 }, { 3, 120 } },
     { { 4, 5 }, { 1, 5 }, { 1, 5 }, { 2, 120 } },
     { { 1, 3 }, { 1, 2 }, { 2, 5 }, { 1, 120 } },
     { { 2, 5 }, { 1, 2 }, { 1, 3 }, { 1, 120 } },
     { { 1, 2 }, { 2, 5 }, { 1, 3 }, { 1, 120 } },
     { { 1, 2 }, { 2, 5 }, { 1, 3 }, { 2, 120 } },
     { { 1, 2 }, { 2, 5 }, { 1, 3 }, { 3, 120 } },
     { { 1, 2 }, { 2, 5 }, { 1, 3 }, { 0, 120 } },
     { { 1, 2 }, { 1, 5 }, { 3, 5 }, { 2, 120 } },
     { { 3, 5 }, { 1, 2 }, { 1, 5 }, { 3, 120 } },
     { { 2, 5 }, { 1, 3 }, { 3, 5 }, { 2, 120 } },
     { { 3, 5 }, { 2, 5 }, { 1, 3 }, { 2, 120 } },
     { { 2, 5 }, { 3, 5 }, { 1, 3 }, { 3, 120 } },
     { { 4, 5 }, { 1, 5 }, { 1, 3 }, { 2, 120 } },
     { { 1, 2 }, { 1, 3 }, { 3, 5 }, { 2, 120 } },
     { { 3, 5 }, { 1, 3 }, { 1, 2 }, { 2, 120 } },
     { { 3, 5 }, { 1, 2 }, { 1, 3 }, { 3, 120 } },
     { { 3, 5 }, { 2, 5 }, { 3, 5 }, { 2, 120 } },
     { { 2, 3 }, { 1, 3 }, { 3, 5 }, { 2, 120 } },
     { { 2, 3 }, { 3, 5 }, { 1, 2 }, { 3, 120 } },
         };

  /**
   * Indices into polyList; one is picked at random for the first display only, so each must stay
   * below polyList.length.
   */
  static final int[] favourites = { 
               4, 17, 20, 23, 42, 56, 58, 66, 71, 72 };

  /**
   * Polls every 20 ms and asks for a repaint once paintInterval has passed, or when the clock has
   * gone backwards. Any exception from sleep, such as an interrupt, ends the loop and the thread.
   */
  public void run( ) {
    while( true ) {
      long now = System.currentTimeMillis( );
      synchronized( this ) {
        if( now - lastPaint > paintInterval || now < lastPaint ) {
          repaint( );
        }
      }
      try {
        Thread.sleep( 20 );
      } catch( Exception ex ) {
        break;
      }
    }
  }
  
  public void start( ) {
    // A new thread is made on every start; its priority is lowered only after it has started.
    animThread = new Thread( this );
    animThread.start();
    animThread.setPriority( Thread.MIN_PRIORITY );
  }
  
  public void stop( ) {
    animThread.stop();
  }
  
  public void paint(Graphics g) {
    // Sends system paints through the same throttled, double-buffered path, so a paint arriving
    // within paintInterval of the last one draws nothing.
    update(g);
  }
  
  // we want update to do double-buffered drawing.
  public synchronized void update(Graphics g) {
    // Throttle: the pass draws only if at least paintInterval ms have passed since the last drawn
    // pass; now < lastPaint covers a clock that moved backwards.
    long now = System.currentTimeMillis( );
    if( now - lastPaint >= paintInterval || now < lastPaint ) {
      lastPaint = now;
    } else {
      return;
    }
    int wid = size().width;
    int hgt = size().height;
   
    // The tiler is made once, with the size of the first pass.
    if (bgTiler == null) { bgTiler = new BgTiler(this, wid, hgt); }

    // Setup pass. faceCount is zeroed first so that the direct drawScene call shows
    // "Calculating..." while the geometry is built.
    if( frame == 0 ) {
     faceCount = 0;
     drawScene(g, wid, hgt, bgTiler.tile(g));
     System.gc();
     // set up the double buffering
     buffer = createImage(wid, hgt);
     bufGraphics = buffer.getGraphics();

     // select a favourite at random
     if( currentPoly == -1 ) {
       // Only the first setup picks at random; after that currentPoly is set by mouseDown.
       currentPoly = favourites[(int)(favourites.length*Math.random())];
     }
     wythoffSymbol = "";
     int[][] sym = polyList[currentPoly];
     int ext = sym[3][0];
     for( int i=0; i<=3; i++ ) {
      wythoffSymbol = wythoffSymbol+(i==ext?" | ":" ");
      if( i<3 ) {
       wythoffSymbol = wythoffSymbol+sym[i][1]
                           +(sym[i][0]!=1?"/"+sym[i][0]:"");
      }
     }
     // Refreshes the status text so that it shows the new symbol while the pointer is over the
     // applet.
     if( mouseInside ) { mouseEnter(null,0,0); } 
     polyhedron = 
        Polyhedron.wythoffPolyhedron(polyList[currentPoly],
            true, false, true);
     double[][] vertices = polyhedron.vertices;
     int NF = polyhedron.NF;
     int NV = polyhedron.NV;
     // Merge vertices
     pointManager = new PointManager(3, tolerance);
     // Vertices within tolerance become the same array object, and the duplicate-face test below
     // compares vertices with == and so depends on this sharing.
     for( int v=0; v<NV; v++ ) {
       vertices[v] = pointManager.findOrAdd(vertices[v],v).pt;
     }
     // Eliminate duplicate faces
     Gon3D[] gon = new Gon3D[NF];
     // useFace[f] is the kept face that f duplicates, or f itself; revFace[f] is true only when
     // that match runs in the opposite direction.
     useFace = new int[NF];
     revFace = new boolean[NF];
     int lastKept = 0;
     // A face is dropped when its first three vertices equal three consecutive vertices of an
     // earlier kept face with the same count, in either order. The reversed test assigns
     // revFace[f] as it runs, which leaves it true only when a reversed match is found.
     faceLoop:
       for( int f=0; f<NF; f++ ) {
       useFace[f] = f;
       // handleStar returns null for a polygon it rejects; such a face is then skipped everywhere,
       // and its useFace entry stays f.
       gon[f] = handleStar(polyhedron.faceToGon3D(f), pointManager);
       GonND gn = gon[f];
       if( gn != null ) {
        int nv = gn.nvert;
        double[][] vert = gn.vertices;
        double[] v0 = vert[0];
        double[] v1 = vert[1];
        double[] v2 = vert[2];
        for( int h=0; h<f; h++ ) {
         GonND gn2 = gon[h];
         if( gn2 != null && gn2.nvert==nv ) {
          double[][] vert2 = gn2.vertices;
          for( int i=0; i<nv; i++ ) {
           double[] w0 = vert2[i];
           double[] w1 = vert2[(i+1)%nv];
           double[] w2 = vert2[(i+2)%nv];
           if( v1==w1 && (v0==w0&&v2==w2 
              || (revFace[f]=(v2==w0&&v0==w2))) ) {
            gon[f] = null;
            useFace[f] = h;
            continue faceLoop;
           } 
          }
         }
        } 
        // Faces after the last kept one are all dropped, so loops bounded by faceCount still see
        // every kept face; for example, if faces 0 to 11 are the last kept, faceCount is 12.
        lastKept = Math.max(lastKept,f);
       }
     }
     faceCount = lastKept+1;

     // Divide polyhedron faces into boundary polygons
     
     CellEdge.clearStorage();
     CellEdge cfirst = null;
     boolean[] isBdry = new boolean[faceCount];
     faceCols = new int[faceCount];
     int[] uniqueCols = new int[faceCount];
     int nUniqueCols = 0;
     // splits[h][f] holds the side code of face h against the plane of face f; it is read back
     // transposed when sort codes are built.
     byte[][] splits = new byte[faceCount][faceCount];
     fPerm = polyhedron.face_permutations;
     final int nIso = fPerm.length;
     faceIso = new int[faceCount];
     faceRev = new boolean[faceCount];
     // list of isometries using this rep face 
     repIso = new int[faceCount][];
     isoUsed = new boolean[nIso];
     nIsoUsed = 0;
     // scratch buffer for splitLinks
     int[] starPoints = new int[120];
     Vector bFaces = new Vector(faceCount,2*faceCount);
     bSegments = new Vector(faceCount,2*faceCount);
     int cellFaceCount = 0;
     int nBdry = 0;
     unclassifiedCells = 0;
     for( int f=0; f<faceCount; f++ ) {
      if( gon[f] != null ) {
       GonND gn = gon[f];
       int nv = gn.nvert;
       double[] normf = polyhedron.faces[f];
       boolean isB = true;
       int sideSign = 0;
       for( int h=0; h<faceCount; h++ ) if( h != f && gon[h] != null ) {
        int code = gon[h].splitLinks(normf,tolerance,
                      null,starPoints,null, null, null);
        // The first code of 1 or -1 fixes the side. A face stays a boundary face only while every
        // other face lies wholly on that same side; code 2 or a sign change clears it. A zero code
        // or 2 leaves sideSign at 0.
        if( sideSign == 0 && code != 2 ) { sideSign = code; } 
        else if( code == 2 || code*sideSign < 0 ) { isB = false; }
        splits[h][f] = (byte)code;
       }
       isBdry[f] = isB;
       // Each boundary face is drawn whole, once, as a segment of its own.
       if( isB ) { 
         // BOUNDARY_NEG when the others lie on the positive side.
         gn.flags |= BOUNDARY_FACE | (sideSign>0 ? BOUNDARY_NEG : BOUNDARY_POS);
         bSegments.addElement(gn);
         nBdry++;
       }
       // determine face colour
       int key = nv*(((gn.flags&STAR_FACE)!=0) ? -1 : 1);
       int col = 0;
       while( col < nUniqueCols && uniqueCols[col] != key ) col++;
       if( col == nUniqueCols ) {
         uniqueCols[nUniqueCols++] = key;
       }
       faceCols[f] = col;
       // split the face into cells if not already covered by an isometry
       if( faceIso[f] == 0 ) {
        // find 2 dimensional basis for face from first 2 vertices
        double[][] vert = gn.vertices;
        // Representative face. This block builds a 2D frame in the face plane: axis 0 is the unit
        // direction from vertex 0 to vertex 1 and axis 1 is the normal crossed with it.
        // Coordinates are measured from vertex 0, so corner 0 stays at (0,0) because the array
        // starts zeroed.
        double[] v0 = vert[0];
        double[] v1 = vert[1];
        double[][] basis = new double[2][3];
        for( int c=0; c<3; c++ ) {
         basis[0][c] = v1[c]-v0[c];
        }
        Utils.normalise(basis[0]);
        basis[1] = Utils.cross(normf, basis[0]);
        // convert vertex coordinates into basis
        double[][] cylindrical = new double[nv][2];
        for( int i=1; i<nv; i++ ) {
         double[] v = vert[i];
         for( int d=0; d<2; d++ ) {
          for( int c=0; c<3; c++ ) {
           cylindrical[i][d] += basis[d][c]*(v[c]-v0[c]);
          }
         }
        }
        // initialise graph for splitting lines
        int ne = 3*nv;
        // Each edge's extra data is a boolean[2][faceCount+1]. Entry [side][p] records that plane
        // p lies along that side, and index faceCount marks a side already walked as a cell.
        PlanarGraph planar = new PlanarGraph(ne, ne, ne, ne, 2, tolerance);
        // make surrounding edges
        GraphNode[] corners = new GraphNode[nv];
        for( int i=0; i<nv; i++ ) {
         corners[i] = planar.createNode(cylindrical[i],null);
        }
        // one flag per face on each side, plus one to mark visited sides
        int nBits = faceCount+1;
        // Outline edges carry the face's own index on side 0, which later tells inside from
        // outside.
        for( int i=0; i<nv; i++ ) {
         boolean[][] store = new boolean[2][nBits];
         store[0][f] = true;
         planar.createEdge(
            corners[i], corners[(i+1)%nv],store);
        }
        // make lines from other faces, if necessary splitting
        double[][] planeEqns = new double[faceCount][];
        // When another face's segment coincides with an existing edge, that edge gains h's flag
        // instead of being added again, so one edge can carry several planes.
        for( int h=0; h<faceCount; h++ ) if( h!=f && gon[h]!=null ) {
         GonND gn2  = gon[h];
         // create a graph edge for each segment,
         // splitting colinear segments on the fly.
         double[][][] segList = gn2.splitSegs(
            normf, tolerance, null, true, null);
         for (int s=0; s < segList.length; s++) {
          double[][] seg = segList[s];
          double[][] unit = new double[2][2];
          for( int ss=0; ss<2; ss++ ) {
           for( int d=0; d<2; d++ ) {
            for( int c=0; c<3; c++ ) {
             unit[ss][d] += basis[d][c]*(seg[ss][c]-v0[c]);
            }
           }
          }
          // add or update edge to graph
          GraphNode[] nodes = new GraphNode[2];
          for( int ss=0; ss<2; ss++ ) {
           nodes[ss] = planar.createNodeIfDistinct(
               unit[ss],null); }
          GraphEdge edge = nodes[0].edgeTo(nodes[1]);
          if( edge==null ) {
            boolean[][] store = new boolean[2][nBits];
            store[0][h] = true;
            planar.createEdge(nodes[0],nodes[1],store);
          } else {
            ((boolean[][])edge.extra)[0][h] = true;
          }
         }
         // record line equation
         double[] eqn  = polyhedron.faces[h];
         planeEqns[h] = new double[] {
           Utils.dot(basis[0],eqn),
           Utils.dot(basis[1],eqn),
           eqn[3]-Utils.dot(v0,eqn)};
        }
        // partition plane into convex cells
        planar.planarDecompose(faceCount);
        // These loops walk the face outline from one outline edge to the next. Edges met between
        // them leave the outline outward; they are unlinked, and anything reachable from them
        // without touching the outline is destroyed. At most 32 such edges per step are buffered.
        GraphEdge[] gEdges = planar.edges;
        GraphEdge e1 = null;
        int ge = planar.nEdges;
        int gnodes = planar.nNodes;
        int side = 0;
        findEdge:
        for( int e=0; e<ge; e++ ) {
         boolean[][] extra = (boolean[][])gEdges[e].extra;
         for( side=0; side<2; side++ ) {
          if( extra[side][f] ) { e1 = gEdges[e]; break findEdge; }
         }
        }
        GraphEdge e2 = e1;
        GraphNode[] bn = new GraphNode[32];
        GraphEdge[] be = new GraphEdge[32];
        while( true ) {
         GraphNodeLink link = side==0 ? e2.link2 : e2.link1;
         int n = 0;
         // move to next boundary edge
         while( true ) {
          // startEdge 1 means side 0 of the next edge faces the walk, and -1 means side 1.
          link = link.next;
          e2 = link.edge;
          if( link.startEdge == 1 ) { side = 0; } else { side = 1; }
          boolean[][] store = (boolean[][])e2.extra;
          if( store[side][f] ) break;
          bn[n] = link.edgeLink.node;
          be[n++] = e2;
          // remove link
          gEdges[e2.ID] = null; 
         }
         // purge all associated rubbish
         for( int i=0; i<n; i++ ) {
          be[i].destroy();
         }
         for( int i=0; i<n; i++ ) {
          destroyComponent(planar, bn[i], f);
         }
         // if this edge is outer one, exit, else continue
         if( e2 == e1 ) break;
        }
        // partition edges into faces
        // first collect edge and endpoint info for all edges
        BitSet[] edgePlanes = new BitSet[ge];
        // For each surviving edge, the set of planes through it: this face plus every plane
        // flagged on either side.
        for( int e=0; e<ge; e++ ) {
         GraphEdge e0 = gEdges[e];
         if( e0 == null ) continue;
         BitSet set = edgePlanes[e] = new BitSet(faceCount);
         set.set(f);
         boolean[][] extra = (boolean[][])e0.extra;
         for( int i=0; i<2; i++ ) {
          for( int p=0; p<faceCount; p++ ) {
           if( extra[i][p] ) { set.set(p); }
          }
         }
        }
        BitSet[] nodePlanes = new BitSet[gnodes];
        // Planes through a node: this face plus each other plane whose line passes within
        // tolerance of the node. Nodes whose valence is not positive are skipped.
        for( int i=0; i<gnodes; i++ ) {
         GraphNode gn0 = planar.nodes[i];
         if( gn0.valence <= 0 ) continue;
         BitSet set = nodePlanes[i] = new BitSet(faceCount);
         set.set(f);
         double[] coords = gn0.coords;
         double x = coords[0];
         double y = coords[1];
         for( int p=0; p<faceCount; p++ ) {
          double[] eqn = null;
          if( (eqn = planeEqns[p]) != null && 
            Math.abs(eqn[0]*x + eqn[1]*y - eqn[2]) < tolerance ) {
           set.set(p);
          }
         }
        }
        // now find faces within the graph
        int N = ge-gnodes;
        // Capacity for the cells is estimated as edges minus nodes, and never below zero.
        bFaces.ensureCapacity(cellFaceCount+1+Math.max(0,N));
        int bF0 = cellFaceCount;
        int startE=0;
        while(true) {
         int e = 0;
         // Finds the first edge side not yet walked whose opposite side does not carry this face's
         // outline flag; side 1 of an outline edge is rejected, which keeps the outside region
         // from becoming a cell. startE moves past the edge only when side 1 was chosen, since
         // side 0 is tried first.
         int outer = 0;
         findStart: for( e=startE; e<ge; e++ ) {
          GraphEdge e0 = gEdges[e];
          if( e0==null ) continue;
          boolean[][] extra = (boolean[][])gEdges[e].extra;
          for( outer=0; outer<2; outer++ ) {
           // Cells are walked by following edgeLink.prev until the start link comes round again.
           // Each edge side gets the cell number and its position ii in the cycle, so ii ends as
           // the cell's edge count.
           if( !extra[outer][faceCount] 
               && !extra[1-outer][f] ) {
            break findStart;
           } 
          }
         }
         if( e == ge ) break;
         // e and outer indicate next boundary edge
         if( outer==1 ) { startE = e+1; } 
         GraphEdge ce = gEdges[e];
         GraphNodeLink link0 = (outer==0) ? ce.link1 : ce.link2;
         GraphNodeLink tLink = link0;
         int ii = 0;
         while(true) {
          if( outer==0 ) { 
            // Piece numbers are stored one-based so that 0 means no cell on that side (see where
            // cell edges are attached below).
            ce.piece1=cellFaceCount+1; ce.eNum1=ii; 
          } else { 
            ce.piece2=cellFaceCount+1; ce.eNum2=ii; 
          }
          ii++;
          ((boolean[][])ce.extra)[outer][faceCount] = true;
          tLink = tLink.edgeLink.prev;
          if( tLink==link0 ) { break; }
          // startEdge 1 gives side 0 and -1 gives side 1, as in the outline walk above.
          outer = (1-tLink.startEdge)/2;
          ce = tLink.edge;
         }
         // The cell inherits the face's flags, including any boundary bits set above, and takes
         // its sequence number from cellFaceCount.
         bFaces.addElement(new CellFace(ii,f,
            gon[f].flags,cellFaceCount));
         cellFaceCount++;
        }
        
        // A representative uses isometry 0, so that isometry is always counted as used.
        faceIso[f] = 0;
        if( !isoUsed[0] ) {
         isoUsed[0] = true;
         nIsoUsed++;
        }
        if( !isBdry[f] ) {
          // Cells of faces that are not boundary faces start out unclassified.
          unclassifiedCells += cellFaceCount-bF0;
        }
        // register cell edges and attach them to their cell faces

        for( int e=0; e<ge; e++ ) {
         // Side 1 of a graph edge gives the cell edge direction +1 and side 2 gives -1. A cell
         // with no cell across an edge lies on the face outline and is marked EDGE_SEG.
         GraphEdge gEdge = planar.edges[e];
         if( gEdge == null ) continue;
         GraphNode node0 = gEdge.link1.node;
         GraphNode node1 = gEdge.link2.node;
         CellEdge cEdge = CellEdge.newCellEdge(f, edgePlanes[e], 
            nodePlanes[node0.ID], nodePlanes[node1.ID]);
         int piece0 = gEdge.piece1;
         int piece1 = gEdge.piece2;
         if( piece0 > 0 ) {
          CellFace cf = (CellFace)bFaces.elementAt(piece0-1);
          int pp = gEdge.eNum1;
          cf.cellEdges[pp] = cEdge;
          cf.edgeDir[pp] = 1;
          cEdge.cellFaces[0] = cf;
          cEdge.edgeNum[0] = pp;
          if( piece1 == 0 ) { cf.flags |= EDGE_SEG; }
         }
         if( piece1 > 0 ) {
          CellFace cf = (CellFace)bFaces.elementAt(piece1-1);
          int pp = gEdge.eNum2;
          cf.cellEdges[pp] = cEdge;
          cf.edgeDir[pp] = -1;
          cEdge.cellFaces[1] = cf;
          cEdge.edgeNum[1] = pp;
          if( piece0 == 0 ) { cf.flags |= EDGE_SEG; }
         }
         // A cell edge on the outline at corner 0 that lies in exactly two planes is kept as the
         // seed for the case with no boundary faces.
         if( cfirst == null 
           && (node0 == corners[0] || node1 == corners[0])
           && ((boolean[][])gEdge.extra)[0][f] 
           && cEdge.nPlanes == 2 ) {
             cfirst = cEdge;
         }
        } 
        // df counts the representative plus each later face that an even isometry maps it onto and
        // that has no isometry yet. Each such face records that isometry and whether its match was
        // reversed.
        int df = 1;
        for( int i=0; i<nIso; i++ ) {
         if( polyhedron.even_isometry[i] ) {
          int fi = fPerm[i][f];
          int key1 = useFace[fi];
          if( key1 > f && faceIso[key1] == 0 ) {
           faceIso[key1] = i;
           if( !isoUsed[i] ) {
            isoUsed[i] = true;
            nIsoUsed++;
           }
           faceRev[key1] = revFace[fi];
           df++;
          }
         }
        }
        // Slot 0 doubles as the fill position for the repIso loop below. Faces go in ascending
        // order and copies always have a larger index, so the representative itself (faceIso 0) is
        // reached first. Slot 0 ends holding the count, and slots 1 onward list the isometries
        // that carry the representative onto its copies.
        repIso[f] = new int[df];
        // discard graph data 
        planar.destroy();
       }
      }
     }

     // construct transient array of isometry permutations

     iPerm = new int[nIsoUsed][polyhedron.NF];
     isoToNum = new int[nIso];
     numToIso = new int[nIsoUsed];
     nIsoUsed = 0;
     for( int i=0; i<nIso; i++ ) {
      if( isoUsed[i] ) {
        isoToNum[i] = nIsoUsed; 
        numToIso[nIsoUsed] = i;
        int[] perm = fPerm[i];
        int[] iperm = iPerm[nIsoUsed];
        for( int e=0; e<polyhedron.NF; e++ ) {
         iperm[perm[e]] = e;
        }
        nIsoUsed++;
      }
     }
     
     // record for each representative face the isometries
     // that carry it onto its copies
    
     for( int u=0; u<faceCount; u++ ) {
      // The representative of u is found by sending u back through its isometry. With df = 3 the
      // representative's row goes {0,0,0} to {1,0,0}, then gains i1 and i2 to end as {3,i1,i2}.
      if( gon[u] == null ) continue;
      int i = faceIso[u];
      int j = isoToNum[i];
      int rep = useFace[iPerm[j][u]];
      repIso[rep][repIso[rep][0]] = i;
      repIso[rep][0]++;
     }

       // With no boundary face, classification is seeded by one cell on cfirst. Its sign comes
       // from comparing its plane offset with the other plane's offset times the dot product of
       // the two normals.
       if( nBdry == 0 ) {
       // for a completely internal face, need segment line 
       CellFace coreFace = null;
       int c1 = cfirst.planes[0];
       int c2 = cfirst.planes[1];
       for( int i=0; i<2; i++ ) {
        coreFace = cfirst.cellFaces[i];
        if( coreFace!=null ) { break; }
       }
       int fco = coreFace.surfaceID;
       double[] n1 = polyhedron.faces[fco];
       double[] n2 = polyhedron.faces[c1+c2-fco];
       coreFace.flags |= (n1[3] > n2[3]*Utils.dot(n1,n2,3) ? 
             BOUNDARY_POS : BOUNDARY_NEG);
       unclassifiedCells--;
     }

     // classify the remaining cell faces by walking outward
     // from the faces already known to be on the boundary
     if( nBdry < faceCount ) {
      // One edgeUsed bit per pair of edge and used isometry, at index edge*nIsoUsed + isometry
      // number.
      for( int f=0; f<cellFaceCount; f++ ) {
       CellFace cf = (CellFace)bFaces.elementAt(f);
       cf.edgeUsed = new BitSet(nIsoUsed*cf.nEdges);
      }
      // Sweeps repeat while markBoundary newly classifies an unvisited cell behind the current
      // position; the next sweep restarts at the lowest such cell. Cells ahead are reached in the
      // same sweep, and when none lies behind, nu stays cellFaceCount and the loop ends.
      for( int f0=0; f0<cellFaceCount; ) {
       int nu = cellFaceCount;
       for( int f=f0; f<cellFaceCount; f++ ) {
        CellFace cf = (CellFace)bFaces.elementAt(f);
        // reject if not boundary or visited
        if( !cf.used 
           && (cf.flags & BOUNDARY_FLAGS) != 0 ) { 
         int v = markBoundary(cf); 
         if( v < f && v < nu ) { nu = v; }
       } }
       f0 = nu;
      }
     }

     // initialise segments
     final int nbdas = bSegments.size();
     // The list holds the whole boundary faces followed by the cell segments that markBoundary
     // added.
     bSegs = new Gon3D[tSegCount=nbdas];
     for( int s=0; s<nbdas; s++ ) {
      bSegs[s] = (Gon3D)bSegments.elementAt(s);
     } 
     
     bSegments = null; // not needed
     // compute sort codes for each segment
     segCount = 0;
     // One row per segment. Slot h holds the segment's side (-1, 0 or 1) of plane h; slot
     // faceCount holds ±1 for a whole boundary face and 0 for a cell.
     sortCodes =  new byte[nbdas][faceCount+1];
     for( int n=0; n<nbdas; n++ ) {
      GonND gn = bSegs[n];
      int f = gn.surfaceID;
      byte[] codes = sortCodes[n];
      if( !isBdry[f] ) {
       int nv = gn.nvert;
       double[][] vert = gn.vertices;
       for( int i=0; i<nv; i++ ) {
        vert[i] = pointManager.findOrAdd(vert[i],0).pt;
       }
       // The face-wide code is reused, and only a face that straddles plane h (code 2) is tested
       // again cell by cell; a cell that still straddles gets 0.
       for( int h=0; h<faceCount; h++ ) 
        if( h != f && gon[h] != null ) {
         int code = splits[f][h];
         if( code==2 ) {
          code = gn.splitLinks(polyhedron.faces[h],
           tolerance, null, starPoints, null, null, null);
         }
         codes[h] = (byte)(code == 2 ? 0 : code);
       }
       // A cell segment is drawn once for its face and once for each copy of that face.
       segCount += repIso[f].length;
      } else {
       codes[faceCount] = (byte)((gn.flags & BOUNDARY_POS) != 0 ? 1 : -1);
       segCount++;
      }
     }

     // build segment array.  First is always unpermuted, the
     // rest are multiplied by all isometries which orbit their
     // surface.

     segData = new double[segCount][3];
     // Each row holds segment index, isometry index and (filled per frame) sort key; boundary
     // faces get only the unpermuted row.
     for( int s=0,n=0; n<nbdas; n++ ) {
      int f = bSegs[n].surfaceID;
      segData[s][0] = n;
      segData[s++][1] = 0;
      if( isBdry[f] ) continue;
      int[] reuse = repIso[f];
      int ss = reuse.length;
      for(int i=1;i<ss;i++) {
       // reuse list contains isometry numbers
       segData[s][0] = n;
       segData[s++][1] = reuse[i];
      }
     }
     // discard unwanted stuff
     CellEdge.clearStorage();
     // Storage used only during setup is dropped; fPerm, useFace, revFace and isoUsed stay because
     // drawing reads them.
     bSegments = null; iPerm = null;
     faceIso = null; faceRev = null; isoToNum = null;
     numToIso = null; repIso = null;

     // Shade indices used by renderSegment: 0 for edge lines, 2 to 4 for lit faces, one less for
     // back sides.
     palette = GraphicsUtils.randomPalette(10,nshades,0);
     shade = new int[faceCount];
     // The per-frame turn that is applied below to both the face planes and the isometries.
     Utils.setRotation(rotation,
           0.03*(2.0+Math.random()),
           Utils.randomUnitVec(null,false),1.0);
     currentISet = 0;
     // Two sets of isometries: each frame composes the current set with the turn, writes the
     // result into the other set and swaps.
     isometries = new double[2][nIso][][];
     for( int i=0; i<nIso; i++ ) {
       isometries[0][i] = polyhedron.isometries[i];
       isometries[1][i] = new double[3][3];
     }
     // assign illumination vector
     lum = Utils.randomUnitVec(null,true);
     // Centre and radius in pixels; a 400x300 applet gives centre (200,150) and radius 146.
     wc = wid/2;
     hc = hgt/2;
     rad = Math.min(wc,hc)-4;
    } 
    // Face planes are turned in place every frame, including frame 0, so the turn accumulates;
    // shading and sort keys read them.
    for( int i=0; i<faceCount; i++ ) {
      Utils.transform(rotation, polyhedron.faces[i]);
    }
    int nso = isometries[0].length;
    // Only used isometries are updated; iso2 = iso1 times the transpose of rotation.
    for( int i=0; i<nso; i++ ) {
     if( isoUsed[i] ) {
      double[][] iso1 = isometries[currentISet][i];
      double[][] iso2 = isometries[1-currentISet][i];
      for( int r=0; r<3; r++ ) {
       for( int c=0; c<3; c++ ) {
        double x = 0;
        for( int k=0; k<3; k++ ) {
         x += iso1[r][k]*rotation[c][k];
        }
        iso2[r][c] = x;
       }
      }
     }
    }
    currentISet = 1-currentISet;
    drawScene(bufGraphics, wid, hgt, bgTiler.tile(bufGraphics));
    g.drawImage(buffer, 0, 0, null);
    maybeShowStatus(g);
    // frame also drives the face-by-face reveal in renderSegment.
    frame++;
   }

  public void drawScene(Graphics g, int wid, int hgt, boolean tiled) {
    // erase old buffer
    if( !tiled ) {
      g.setColor(Color.white);
      g.fillRect(0,0,wid,hgt);
    }
    int nf = faceCount;
    if (nf==0) {
      String text = "Calculating...";
      g.setColor(Color.black);
      int th = getFontMetrics(getFont()).stringWidth(text);
      g.drawString(text,(wid-th)/2,hgt/2);
      return;
    }
    // set up shading
    for( int i=0; i<nf; i++ ) {
      // The shade is the z part of the light reflected in the plane normal, clamped at 0; values
      // 0, 0.5 and 1 give shades 2, 3 and 4.
      double[] norm = polyhedron.faces[i];
      // find dot product with incoming light
      double dot = 0;
      for( int d=0; d<3; d++ ) {
        dot += norm[d]*lum[d];
      }
      // convert to shade reflected to eye
      double shade_value = Math.max(0, lum[2] - 2*dot*norm[2]);
      shade[i] = 2 + (int)(shade_value*2.999);
    }
    // Boundary keys are ±(nf+1), beyond every cell key, because a cell key sums at most nf terms
    // of -1, 0 or 1. With nf = 12 the boundary keys are ±13 and cell keys lie within ±12.
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE;
    int range = nf+1;
    double[][] polyFaces = polyhedron.faces;
    // encode lexicographic position for each segment and isometry
    for( int i=0; i<segCount; i++ ) {
      int segment = (int)segData[i][0];
      int iso = (int)segData[i][1];
      byte[] code = sortCodes[segment];
      int key = 0;
      byte code1;
      if( (code1 = code[nf]) == 0 ) {
       // completely internal element uses VEF list
       int[] perm = fPerm[iso];
       for( int f=0; f<nf; f++ ) {
        int f1 = perm[f];
        // Since > binds tighter than ^, each plane's code is added when the image plane's
        // representative faces +z, counting a reversed match as flipped, and subtracted otherwise.
        key += revFace[f1] ^ polyFaces[useFace[f1]][2] > 0 ? code[f] : -code[f];
       }
      } else {
       key = range * (polyFaces[bSegs[segment].surfaceID][2] > 0 ? code1 : -code1);
      }
      segData[i][2] = key;
      min = Math.min(min,key);
      max = Math.max(max,key);
    }
    // sort segments by key
    Utils.qs(2, segData, 0, segCount-1, min, max);
    // Segments are painted in ascending key order, so later ones cover earlier ones.
    for( int i=0; i<segCount; i++ ) {
     renderSegment(g, bSegs[(int)segData[i][0]], (int)segData[i][1]);
    }
   }
   
  // transform and show one segment
  void renderSegment(Graphics g, Gon3D gon, int iso) {
   // find rep face for this segment
   int fo = fPerm[iso][gon.surfaceID];
   // fo is the face the isometry carries this segment's surface onto, and ff its representative,
   // which picks colour and shade.
   int flags = gon.flags;
   int maxSurface = (int)(frame/2);
   boolean reverse = revFace[fo];
   int ff = useFace[fo];
   // faces appear one by one over the first frames
   if( ff > maxSurface ) { return; }
   // Faces appear one every two frames: at frame 6 only faces 0 to 3 are drawn.
   int col = faceCols[ff];
   Color[] pal = palette[col];
   Color fcol = pal[shade[ff]];
   Color bcol = pal[0];
   // Back sides are shown one shade darker while faces are still appearing and are skipped once
   // all are shown.
   if( reverse ^ polyhedron.faces[ff][2] >= 0 
     ^ (flags & BOUNDARY_POS) != 0 ) {
    if( maxSurface >= faceCount ) { return; }
    fcol = pal[shade[ff]-1];
   }
   // The closing vertex is projected again at index nv; only the first two transformed components
   // are used, an orthographic view scaled by rad about the centre.
   double[][] vert = gon.vertices;
   double[][] iso3 = isometries[currentISet][iso];
   int nv = gon.nvert;
   // project the vertices onto the screen
   for( int i=0,ii=nv; i<=ii; i++ ) {
    double[] v = vert[i%nv];
    // rotate and scale coordinates
    for( int k=0; k<2; k++ ) {
     double x = 0;
     for( int d=0; d<3; d++ ) {
      x += iso3[d][k]*v[d];
     }
     xy[k] = x;
    }
    xp[i] = wc + (int)(rad*xy[0]);
    yp[i] = hc + (int)(rad*xy[1]);
   }
   g.setColor(fcol);
   g.fillPolygon(xp,yp,nv);
   // Two passes: edges whose ID has any masked bit set are drawn in the fill colour, which hides
   // seams between coplanar cells; the rest are drawn in the edge colour.
   int[] ids = gon.edgeIDs;
   for( int i=0,ii=2; i<ii; i++ ) {
    g.setColor(i == 0 ? fcol : bcol);
    for( int p0=0; p0<nv; p0++ ) {
     int p1 = (p0+1)%nv;
     if( i == ((ids[p0]&0x18000000)!=0 ? 0 : 1) ) 
     { g.drawLine(xp[p0],yp[p0],xp[p1],yp[p1]); } 
     
    }
   }
  }

  /**
   * The angle between the first two vertices, seen from the centre, gives how many positions
   * around the polygon each edge skips. With a step of 1 the polygon is returned unchanged, and
   * when the step divides nv the polygon is rejected. Otherwise it is replaced by a 2nv-gon that
   * alternates the outer vertices with the points where neighbouring edges cross.
   */
  private Gon3D handleStar(Gon3D gon, PointManager pointManager) {
   // recognise a star polygon and relocate its vertices
   // in an internal (fake) polygon.  Returns null if the
   // polygon does not describe an allowed star polygon.
   int nv = gon.nvert;
   double[] com = gon.com();
   double[][] vert0 =  gon.vertices;
   double[][] vert = new double[nv][3];
   for( int i=0; i<nv; i++ ) {
    double[] vert0i = vert0[i];
    for( int c=0; c<3; c++ ) {
     vert[i][c] = vert0i[c] - com[c];
    }
   }
   double[] u = vert[0];
   double[] v = vert[1];
   double vv = 0;
   double uv = 0;
   for( int c=0; c<3; c++ ) {
    double uc = u[c];
    vv +=  uc*uc;
    uv += uc*v[c];
   }
   // Using the same squared length for both vertices assumes the first two vertices lie at equal
   // distance from the centre.
   double cosTheta = uv/vv;
   double theta = Math.acos(cosTheta);
   double da = Math.PI/nv;
   // Pentagram: nv = 5 and theta = 4*pi/5 give step = round(2) = 2, and 5 % 2 != 0, so the star is
   // kept; a hexagram (nv 6, step 2) returns null.
   int step = (int)Math.round(theta/(2*da));
   if( step == 1 ) return gon;
   if( (nv%step) == 0 ) return null;
   int nvNew = 2*nv;
   // The inner radius comes from the law of sines on the triangle centre, vertex, crossing; for a
   // pentagram sin(18°)/sin(126°) is about 0.382.
   double angle = (Math.PI-theta)/2;
   double radRatio = Math.sin(angle)
     /Math.sin(Math.PI-da-angle);
   double vv1 = 0;
   // w is the part of v at right angles to u, scaled to u's length, so u and w span the face with
   // equal lengths.
   double[] w = new double[3];
   for( int c=0; c<3; c++ ) {
    double x = v[c] - cosTheta*u[c];
    vv1 += x*x;
    w[c] = x;
   }
   double rv1 = Math.sqrt(vv1);
   double rvv = Math.sqrt(vv);
   for( int c=0; c<3; c++ ) {
    w[c] *= rvv/rv1;
   } 
   double[][] newVert = new double[nvNew][];
   // vIDs[j] is the vertex at angular position j; for nv 5, step 2 it becomes {0,3,1,4,2}.
   int j = 0;
   int[] vIDs = new int[nv];
   for( int i=0; i<nv; i++ ) {
    vIDs[j] = i;
    j = (j+step)%nv;
   }
   for( int i=0; i<nvNew; i++ ) {
    if( (i%2) == 0 ) {
     newVert[i] = vert0[vIDs[i/2]]; 
    } else {
     // Odd positions sit halfway between outer vertices at angle i*pi/nv. They are pooled so that
     // faces sharing a crossing share its point.
     double phi = i*da;
     double cosPhi = radRatio*Math.cos(phi);
     double sinPhi = radRatio*Math.sin(phi);
     double[] newV = new double[3];
     for( int c=0; c<3; c++ ) {
      newV[c] = com[c] 
         + cosPhi*u[c] 
         + sinPhi*w[c];
     }
     newVert[i] = pointManager.findOrAdd(newV,0).pt;
    }
   }
   // Edge IDs start at zero, so all star edges are drawn in the edge colour.
   Gon3D result = new Gon3D(newVert, nvNew);
   result.surfaceID = gon.surfaceID;
   result.edgeIDs = new int[nvNew];
   result.flags = gon.flags | STAR_FACE;
   return result;
  }

  /**
   * Stops at any node that has an edge carrying face f on either side, so the outline and
   * everything attached inside it survive.
   */
  private void destroyComponent(
           Graph graph, 
           GraphNode node,
           int f) {
   // flood to linked nodes on edges not containing
   // f to find a connected open neighbourhood,
   // destroy edges and nodes.
   int v = node.valence;
   GraphNode[] neighbours = new GraphNode[v];
   GraphEdge[] looseEdges = new GraphEdge[v];
   GraphNodeLink link0 = node.firstLink;
   for( int i=0; i<v; i++ ) {
    GraphEdge edge = link0.edge;
    boolean[][] store = (boolean[][])edge.extra;
    if( store[0][f] 
       ||  store[1][f] ) {
      return;
    }
    neighbours[i] = link0.edgeLink.node;
    looseEdges[i] = edge;
    link0 = link0.next;
   }
   // safe to delete this one and recurse 
   // down all deleted edges
   for( int i=0; i<v; i++ ) {
    // Each edge slot is cleared before the edge is destroyed, so later loops over edges skip it.
    GraphEdge edge = looseEdges[i];
    graph.edges[edge.ID] = null;
    edge.destroy();
   }
   for( int i=0; i<v; i++ ) {
    destroyComponent(graph, neighbours[i], f);
   }
  }

  /**
   * Only cells that are not boundary cells produce a segment here, built from their corner points;
   * a boundary cell is already drawn as part of its whole face.
   */
  private int markBoundary(
         CellFace cf) {
   // Cross each relevant edge of cf to the neighbouring cell face
   // that bounds the same region, classify it, and carry the result
   // over to the copies of that edge under the face's isometries.
   // Returns the lowest sequence number of a newly classified,
   // not yet visited cell face.
   int v = Integer.MAX_VALUE;
   // spos is 1 when cf is marked positive; bdryFace is 1 when cf belongs to a boundary face.
   int surfaceID = cf.surfaceID;
   double[] normal = polyhedron.faces[surfaceID];
   int nEdges = cf.nEdges;
   int flags = cf.flags;
   int spos = ((flags & BOUNDARY_POS) != 0) ? 1 : 0;
   int bdryFace = ((flags & BOUNDARY_FACE) != 0) ? 1 : 0;
   // Boundary cells are only worked on when they lie on the face outline, and then only across
   // edges with no cell on the other side (see the edge loop below).
   if( (bdryFace==0 || (flags & EDGE_SEG)!=0) ) {
    // only do this if there is work to do.
    int[] useTimes = repIso[surfaceID];
    // useTimes is the face's repIso row: slot 0 holds the count and later slots the isometries of
    // its copies.
    final int nUseTimes = useTimes.length;
    BitSet localUsedEdges = cf.edgeUsed;
    // direction of the current edge
    double[] edgeVec = new double[3];
    Vector crossItems = new Vector(12);
    int[] edgeIDs = bdryFace!=0 ? null : new int[nEdges];
    CellEdge[] cellEdge = cf.cellEdges;
    int[] oris = cf.edgeDir;
    double[][] comList = new double[nEdges][];
    // Each corner is the point where the planes at the edge's start meet.
    for( int i=0; i<nEdges; i++ ) {
     CellEdge ct = cellEdge[i];
     comList[i] = pointCoords(
      oris[i]==1 ? ct.endPoint1
                  : ct.endPoint2);

    }

    for( int f=0; f<nEdges && unclassifiedCells>0; f++ ) {
     CellEdge firstCE = cellEdge[f];
     int  ori = oris[f];
     // On a boundary cell only edges with no cell on their far side are crossed.
     if( bdryFace != 0 && firstCE.cellFaces[ori==1 ? 1 : 0] != null ) continue;

     for( int d=0; d<3; d++ ) {
      edgeVec[d] = comList[(f+1)%nEdges][d] - comList[f][d];
     }
         
     // best candidate so far
     CellFace nearest = null;
     CellEdge nearestEdge = null;
     int ei0 = -1;
     int u0=0;
     int c0=0;
     double r0 = Double.POSITIVE_INFINITY;
     int  k0=0;
     boolean s0=false;
     BitSet l0 = firstCE.line;
     BitSet pt1 = firstCE.endPoint1;
     BitSet pt2 = firstCE.endPoint2;
     crossItems.setSize(0);
     final int nPlanes = firstCE.nPlanes; 
     int[] pl = firstCE.planes;
     // For each plane through the edge, the cells along it are given an angle of rotation about
     // the edge, measured from cf; the smallest angle wins. INTERNAL cells are listed but never
     // chosen.
     for( int p=0; p<nPlanes; p++ ) {
      int plane = pl[p];
      CellEdge e1a;
      int stabIndex;
      int edgeSign;
      double th;
      double cwa;
      boolean reversed;
      // In cf's own plane the edge itself is used, and cf is excluded as a candidate.
      if ( plane == surfaceID ) {
       e1a = firstCE;
       stabIndex = 0; 
       edgeSign = ori;
       th = 0;
       cwa = 0;
       reversed = false;
      } else {
       double[] eqn = polyhedron.faces[plane];
       // angle between the normals
       double dot = Utils.dot(normal, eqn, 3);
       if( dot <= -1 ) {
        th = Math.PI;
       } else if( dot >= 1 ) {
        th = 0;
       } else {
        th = Math.acos(dot);
       }
       // The sign of cwa tells which side of the edge, relative to cf's normal, the other plane
       // lies on.
       cwa = Utils.dot(edgeVec, Utils.cross( normal, eqn));
       
       // The matching edge lives on the plane's representative face; its plane sets are carried
       // there through the inverse of the plane's isometry.
       stabIndex = isoToNum[faceIso[plane]];
       int[] permutation = iPerm[stabIndex];
       // find the matching edge on the representative face
       e1a = CellEdge.findCellEdge(
             useFace[permutation[plane]],
             remapUse(l0,permutation),
             remapUse(pt1,permutation),
             remapUse(pt2,permutation));
       if( e1a==null ) continue;
       edgeSign = e1a.matchDir * ori * ((reversed=faceRev[plane]) ? -1 : 1);
      }
      // rotate about the edge and keep the nearest cell face
      for( int cellSide=0; cellSide<2; cellSide++ ) {
       CellFace candidate = e1a.cellFaces[cellSide];
       if (candidate!=null && ! (candidate==cf && plane==surfaceID)) {
        crossItems.addElement(candidate);
        if( (candidate.flags & INTERNAL) == 0 ) {
         // predir is 1 when the candidate's side, after allowing for edge direction, is the far
         // one; with th = pi/3 and cwa > 0, predir 0 gives pi/3, or 5*pi/3 when cf is negative.
         int predir = ( (edgeSign == -1) ? 1 : 0) ^ (cellSide == 1 ? 1 : 0);
         double theta;
         if( cwa < 0 ) {
          // plane on CW side
          if( predir != 0 ) {
           theta = Math.PI-th; 
          } else {
           theta = 2*Math.PI-th;
          }
         } else {
          // plane on ACW side
          if( predir != 0 ) {
           theta = Math.PI+th; 
          } else {
           theta = th;
          }
         }
         if( spos == 0 ) {
          theta = 2*Math.PI-theta;
         }
         if( theta < r0 ) {
           r0 = theta;
           nearest = candidate;
           u0 = stabIndex;
           k0 = predir;
           ei0 = plane;
           nearestEdge = e1a;
           c0 = cellSide;
           s0  = reversed;
         }
        }
       }
      }
     }
     if( nearest != null ) {
      int fwd;
      int rev;
      // The choice keeps the neighbour's orientation consistent with cf.
      if( (spos ^ k0) != 0 ) {
       // A neighbour whose match was reversed (s0) gets the opposite flag.
       fwd = BOUNDARY_NEG;
       rev = BOUNDARY_POS;
      } else {
       fwd = BOUNDARY_POS;
       rev = BOUNDARY_NEG;
      }
      // Only the first classification of a cell lowers unclassifiedCells.
      if( (nearest.flags & CLASSIFIED) == 0 ) {
       unclassifiedCells--;
       nearest.flags |= s0 ? rev : fwd;
       if( !nearest.used ) {
        v = Math.min(v, nearest.seq);
       }
      }
      // Marking the crossed edge on the neighbour keeps later crossings from redoing the same edge
      // under the same isometry.
      nearest.edgeUsed.set(nearestEdge.edgeNum[c0]*nIsoUsed + u0);
      // with only two faces on the edge, the other one is internal
      if( crossItems.size() == 2 ) {
       // With exactly two cells along the line, the one not chosen is marked INTERNAL.
       for( int i=0; i<2; i++ ) {
        CellFace other = (CellFace)crossItems.elementAt(i);
        if( other != nearest ) {
         if( (other.flags & CLASSIFIED) == 0 ) {
          unclassifiedCells--;
         }
         other.flags |= INTERNAL;
         break;
        }
       }
      }
      // When the neighbour lies in cf's own plane, the edge is tagged so that renderSegment draws
      // it in the fill colour, and no copies are processed.
      if( ei0 == surfaceID ) {
       firstCE.flags = 0x18000000;
       continue;
      }
      // repeat for the images of this edge under the face's isometries
      int[] perm = fPerm[numToIso[u0]];
      // The crossed edge's plane sets are first carried back by the isometry that located it, then
      // through each copy isometry.
      BitSet lineSet = remapPerm(nearestEdge.line, perm);
      BitSet endSet1 = remapPerm(nearestEdge.endPoint1, perm);
      BitSet endSet2 = remapPerm(nearestEdge.endPoint2, perm);
      for( int t=1; t<nUseTimes && unclassifiedCells>0; t++ ) {
       int iso = useTimes[t];
       // Copies whose edge was already marked from the other side are skipped.
       if( !localUsedEdges.get(f*nIsoUsed + isoToNum[iso]) ) {
        int[] isoPerm = fPerm[iso];
        int fi = isoPerm[ei0];
        int rep = useFace[fi];
        boolean rev1 = revFace[fi];
        int repNum = isoToNum[faceIso[rep]];
        int[] repPerm = iPerm[repNum];
        CellEdge ce = CellEdge.findCellEdge(
             useFace[repPerm[rep]],
             remapUseThrough(lineSet, isoPerm, repPerm),
             remapUseThrough(endSet1, isoPerm, repPerm),
             remapUseThrough(endSet2, isoPerm, repPerm));
        boolean rev2 = faceRev[rep] ^ rev1;
        // The side across the copied edge flips with the neighbour's reversal, the copy's
        // reversals and the match direction.
        int side = (s0 ^ rev2 ^ ce.matchDir == -1) ? 1-c0 : c0;
        CellFace next = ce.cellFaces[side];
        if( (next.flags & CLASSIFIED) == 0 ) {
         unclassifiedCells--;
         next.flags |= rev2 ? rev : fwd;
         if( !next.used ) {
          v = Math.min(v, next.seq);
         }
        }
        next.edgeUsed.set(ce.edgeNum[side]*nIsoUsed + repNum);
       }
      }
     }
    }
    // edgeIDs is shared with the new segment, so the flags written after it is listed are still
    // seen.
    if( bdryFace == 0 ) {
     GonND seg = new Gon3D(comList, nEdges);
     seg.surfaceID = surfaceID;
     seg.flags = flags;
     seg.edgeIDs = edgeIDs;
     bSegments.addElement(seg);
     for( int i=0; i<nEdges; i++ ) {
      edgeIDs[i] = cellEdge[i].flags;
     }
    }
   }
   // Only here is cf marked visited, so the sweep in update does not call it again.
   cf.used = true;
   return v;
  }

  /**
   * Bit i of the result is set at permutation[i]. Only set bits are looked up, so bits past the
   * table never index it.
   */
  private BitSet remapPerm(BitSet planes, int[] permutation) {
   int n = planes.size();
   BitSet mapped = new BitSet(n);
   for( int i=0; i<n; i++ ) {
    if( planes.get(i) ) { 
      mapped.set(permutation[i]); 
    }
   }
   return mapped;
  }

  /**
   * Like remapPerm, but each image is replaced by its representative face.
   */
  private BitSet remapUse(BitSet planes, int[] permutation) {
   int n = planes.size();
   BitSet mapped = new BitSet(n);
   for( int i=0; i<n; i++ ) {
    if( planes.get(i) ) mapped.set(useFace[permutation[i]]);
   }
   return mapped;
  }

  /**
   * Applies perm1, then perm2, then takes the representative.
   */
  private BitSet remapUseThrough(BitSet planes, 
          int[] perm1, int[] perm2) {
   int n = planes.size();
   BitSet mapped = new BitSet(n);
   for( int i=0; i<n; i++ ) {
    if( planes.get(i) ) { 
       mapped.set(useFace[perm2[perm1[i]]]); 
    }
   }
   return mapped;
  }

  private double[] pointCoords(
          BitSet planes) {
  // input: set of planes meeting in a point; returns the point
  // where the first three independent planes intersect.
   int planeCount = planes.size();
   double[] eqn1 = null;
   double[] eqn2 = null;
   double[] eqn3 = null;
   double[] cross = null;
   double det = 0;
   // Takes the first triple in index order whose normals' triple product exceeds tolerance in
   // size.
   findTriple:
   for( int p=0; p<planeCount; p++ ) {
    if( planes.get(p) ) {
     eqn1 = polyhedron.faces[p];
     for( int q=p+1; q<planeCount; q++ ) {
      if( planes.get(q) ) {
       eqn2 = polyhedron.faces[q];
       cross = Utils.cross(eqn1, eqn2);
       for( int r=q+1; r<planeCount; r++ ) {
        if( !planes.get(r) ) continue;
        eqn3 = polyhedron.faces[r];
        if( Math.abs(det=Utils.dot(eqn3, cross, 3)) > tolerance ) {
         break findTriple;
        }
       }
      }
     }
    }
   }
   // Cramer's rule for n.x = d on the three planes, where det is eqn3 dotted with eqn1 cross eqn2.
   double a1 = eqn3[0]; double a2 = eqn3[1]; double a3 = eqn3[2]; double a4 = eqn3[3];
   double b1 = eqn1[0]; double b2 = eqn1[1]; double b3 = eqn1[2]; double b4 = eqn1[3];
   double c1 = eqn2[0]; double c2 = eqn2[1]; double c3 = eqn2[2]; double c4 = eqn2[3];
   // these are simply the cofactors of the original matrix divided by det.
   return new double[] { 
     (b4*(a3*c2-a2*c3)+a4*(b2*c3-b3*c2)+c4*(a2*b3-a3*b2))/det, 
     (b4*(a1*c3-a3*c1)+a4*(b3*c1-b1*c3)+c4*(a3*b1-a1*b3))/det,
     (b4*(a2*c1-a1*c2)+a4*(b1*c2-b2*c1)+c4*(a1*b2-a2*b1))/det
   };
  }

  /** 
  * App status is displayed with GraphicsUtils function.
  *
  * @param text  the new value of the status.
  */

  public void showStatus(String text) {
    super.showStatus(text);
    // The text is also kept so that maybeShowStatus can draw it over the buffered frame.
    statusString = text;
  }

  void maybeShowStatus(Graphics g) {
   if (statusString.length() != 0) {
    GraphicsUtils.showStatus(statusString, g, this);
   }
  }

  /**
   * update also calls this with a null event to refresh the symbol after a rebuild.
   */
  public synchronized boolean mouseEnter(Event evt, int x, int y) {
   showStatus(wythoffSymbol + " Click=next, SHIFT-click=prev, CTRL-click=redraw");
   mouseInside = true;
   return true;
  }

  public synchronized boolean mouseExit(Event evt, int x, int y) {
   showStatus("");
   mouseInside = false;
   return true;
  }

  public synchronized boolean mouseDown(Event event, int x, int y) {
   // Zeroing frame makes the next update rebuild. A control-click keeps the same entry, a
   // shift-click steps back by adding np-1 (from 0 to np-1) and a plain click steps forward,
   // wrapping round.
   frame = 0;
   mouseInside = true;
   int np = polyList.length;
   if (!event.controlDown()) {
    currentPoly = (currentPoly + ((event.shiftDown()) ? np - 1 : 1)) % np;
   } 
   return true;
  }
  
  Thread animThread;
  Image buffer;
  Graphics bufGraphics;
  BgTiler bgTiler = null;
  Polyhedron polyhedron;
  int faceCount;
  PointManager pointManager;
  /**
   * For each isometry, the face that each face is carried onto.
   */
  int[][] fPerm;
  int[] useFace;
  boolean[] revFace;
  Vector bSegments;
  int[][] iPerm;
  /**
   * Per representative or copy: the isometry index that carries its representative onto it, 0 for
   * a representative.
   */
  int[] faceIso;
  int[] isoToNum;
  int[] numToIso;
  /**
   * Per representative: count in slot 0, then the isometries of its copies.
   */
  int[][] repIso;
  boolean[] faceRev;
  int nIsoUsed;
  /**
   * Cells still without a classification flag; markBoundary stops crossing edges once it reaches
   * zero.
   */
  int unclassifiedCells;
  Gon3D[] bSegs;
  int tSegCount;
  int segCount;
  byte[][] sortCodes;
  /**
   * Rows of segment index, isometry index and sort key.
   */
  double[][] segData;
  static final int nshades = 5;
  double[][] rotation = new double[3][3];
  double[][][][] isometries;
  boolean[] isoUsed;
  int currentISet;
  int[] faceCols;
  Color[][] palette;
  double[] lum;
  int[] shade;
  /**
   * Projected polygon corners, including the closing repeat, so a segment can have at most 99
   * vertices.
   */
  int[] xp = new int[100];
  int[] yp = new int[100];
  int wc, hc, rad;

  double[] xy = new double[2];

  int currentPoly = -1;
  String wythoffSymbol = "";

  boolean mouseInside = false;
  long frame = 0;
  long lastPaint = 0;
  long paintInterval = 100;
  String statusString = "";
  /**
   * Flag bits of faces, cell faces and segments.
   */
  static final int STAR_FACE = 1;
  static final int BOUNDARY_POS = 2;
  static final int BOUNDARY_NEG = 4;
  static final int BOUNDARY_FLAGS = BOUNDARY_POS|BOUNDARY_NEG;
  static final int BOUNDARY_FACE = 8;
  static final int INTERNAL = 0x10;
  /**
   * A cell counts as classified once it has either boundary bit or INTERNAL.
   */
  static final int CLASSIFIED = BOUNDARY_FLAGS|INTERNAL;
  /**
   * Set on a cell with no cell beyond at least one of its edges.
   */
  static final int EDGE_SEG = 32;
  
  // unified parameter not to reject faces as colinear

  static final double  tolerance = 1e-8;

}
