/*
 * Animates two copies of one regular polyhedron and draws them into an offscreen image using a
 * painter's ordering. Each copy turns by its own random rotation on every drawn frame. A
 * low-priority thread requests repaints. update is synchronized with mouseDown: it rebuilds all
 * state whenever frameCount is zero, and otherwise only advances the rotations before calling
 * draw. draw shades each face from a random light direction. It sorts the intersection pieces by
 * which faces of the second polyhedron bound them, then paints the back pieces, the second
 * polyhedron, and the front pieces in that order. A click resets frameCount, so the next frame
 * builds the next shape.
 */
package egan.applets;

import egan.geometry.Gon3D;
import egan.geometry.Polyhedron;
import egan.graphics.BgTiler;
import egan.graphics.GraphicsUtils;
import egan.util.Utils;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/**
   Draws two interpenetrating copies of a regular polyhedron, each
   rotating about its own random axis.  Clicking picks the next shape.
*/

public class Solid extends Applet implements Runnable {
    
    /**
     * A frameCount of zero tells update to rebuild everything, so mouseDown only has to reset it.
     */
    long frameCount = 0;
    long lastPaintTime = 0;
    /**
     * Minimum milliseconds between drawn frames, tested in both run and update, so at most about
     * ten frames a second are drawn.
     */
    long stepMillis = 100;
    
    Thread thread;
  
    Image image;
    Graphics offscreen;
    BgTiler bgTiler = null;
  
    /**
     * Stays -1 until the first build, so the first shape is chosen at random and each later build
     * steps to the next pair.
     */
    int pair = -1;
    static final int npoly = 2;
    Polyhedron[] polyhedra = new Polyhedron[npoly];
    /**
     * faceOffset[ip] is where polyhedron ip's faces begin in the shared surfaceID numbering, so
     * one faceBrightness and one faceFront array serve both solids. For example, two 6-face solids
     * get offsets 0 and 6 and a totalFaces of 12.
     */
    int[] faceOffset = new int[npoly];
    int totalFaces;
    int[] faceBrightness;
    boolean[] faceFront;
    Gon3D[] faceGons;
    /**
     * One fixed per-frame rotation per polyhedron, set only when the scene is rebuilt.
     */
    double[][][] rotation = new double[npoly][3][3];
    static final int nshades = 5;  // shades per polyhedron
    Color[][] palette;      // Color for each shade of each polyhedron
    double[] luminance;     // direction of source light
    // For efficient drawing of faces:
    int[] xPoints = new int[20];
    /**
     * Each array holds a face's screen vertices plus a repeat of the first vertex to close the
     * outline, so faces of up to 19 vertices fit.
     */
    int[] yPoints = new int[20];
    int centerX, centerY, radius;
  
    /**
     * Polls every 20 ms and only asks for a repaint once stepMillis has passed. The tNow <
     * lastPaintTime test also repaints if the clock went backwards, so the animation cannot stall.
     */
    public void run() {
        while (true) {
            long tNow = System.currentTimeMillis();
            synchronized (this) {
                if (tNow - lastPaintTime > stepMillis ||
                    tNow < lastPaintTime) {
                    repaint();
                }
            }
      
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                // An interrupt or any other exception from sleep ends the loop and the thread.
                break;
            }
        }
    }
    public void start() {
        thread = new Thread(this);
        thread.start();
        thread.setPriority(Thread.MIN_PRIORITY);
    }
    public void stop() {
        thread.stop();
    }
    
    public void paint(Graphics g) {
        // Because paint goes through update, a paint request that arrives within stepMillis of the
        // last frame draws nothing.
        update(g);
    }
    public synchronized void update(Graphics g) {
        long tNow = System.currentTimeMillis();
        if (tNow - lastPaintTime < stepMillis && 
            tNow >= lastPaintTime) {
            return;
        }
        lastPaintTime = tNow;
        int w = size().width;
        int h = size().height;

        // Build step, run at startup and after every click: shape choice, rotations, face tables,
        // light and palette.
        if (frameCount == 0) {
            image = createImage(w, h);
            offscreen = image.getGraphics();
      
            // Each pair gives the regularPolyhedron index for both copies. Every pair repeats one
            // index, so the two copies are always the same solid.
            final int[][] pairs = { {0,0}, {1,1}, {2,2}, {3,3}, {4,4} };
            final int nshapes = pairs.length;

            if (pair < 0) {
                pair = (int)(nshapes * Math.random());
            } else {
                // Steps through the five pairs, so 4 wraps back to 0.
                pair = (pair + 1) % nshapes;
            }
            int[] gons = pairs[pair];

            totalFaces = 0;
            for (int ip = 0; ip < npoly; ip++) {
                polyhedra[ip] = Polyhedron.regularPolyhedron(gons[ip]);
                int nfaces = polyhedra[ip].NF;

                faceOffset[ip] = totalFaces;
                totalFaces += nfaces;

                // Per-frame angle is 0.03*(2+random), which lies between 0.06 and 0.09, about a
                // random axis.
                Utils.setRotation(rotation[ip], 
                                  0.03*(2+Math.random()), 
                                  Utils.randomUnitVec(null, false), 1);
            }

            // Shade index for each face of each polyhedron
            faceBrightness = new int[totalFaces];

            // Visibility flag for each face of each polyhedron
            faceFront = new boolean[totalFaces];

            // Construct a Gon3D for each face of the second polyhedron
            for (int ip = 1; ip < npoly; ip++) {
                // With npoly at 2, this loop runs only for ip = 1. The faceGons therefore carry
                // surfaceIDs in the second polyhedron's range, where draw finds their shade and
                // visibility.
                Polyhedron ph = polyhedra[ip];
                int nfaces = ph.NF;
                faceGons = new Gon3D[nfaces];
                for (int iface = 0; iface < nfaces; iface++) {
                    int surfaceID = faceOffset[ip] + iface;
                    faceGons[iface] = ph.faceToGon3D(iface);
                    faceGons[iface].surfaceID = surfaceID;
                }
            }

            luminance = Utils.randomUnitVec(null, true);
            // palette[ip][shade] gives one colour per shade per polyhedron. The first argument
            // lies in 2..9.
            palette = GraphicsUtils.randomPalette
                ((int)(2 + 8*Math.random()), nshades, 0);
      
            // For efficient drawing
            centerX = w/2;
            centerY = h/2;
            // For example, a 400x300 applet gives centre (200,150) and radius 146, a 4-pixel
            // border inside the shorter half-side.
            radius = (Math.min(centerX, centerY) - 4);
        }

        for (int ip = 0; ip < npoly; ip++) {
            // Runs on every drawn frame before draw reads faces and vertices, so the spin rate
            // follows frame count, not elapsed time.
            polyhedra[ip].transform(rotation[ip], 1);
        }
      
        if (bgTiler == null) {
            // Created once with the size at that moment; a click does not recreate it.
            bgTiler = new BgTiler(this, w, h);
        }
        // tile reports whether it covered the background; if it did not, draw clears to white. The
        // finished image is then copied and the status text is drawn over it.
        draw(offscreen, w, h, bgTiler.tile(offscreen));
        g.drawImage(image, 0, 0, null);
        maybeShowStatus(g);
        frameCount++;
    }

    /** Draws the front faces of both polyhedra, splitting the pieces of
        the intersection so that they are drawn before or after the
        faces of the second polyhedron.
    */
    public void draw(Graphics g, int w, int h, boolean tiled) {
        if (!tiled) {
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
        }
      
        for (int ip = 0; ip < npoly; ip++) {
            Polyhedron ph = polyhedra[ip];
            int nfaces = ph.NF;
            double[][] faces = ph.faces;
            // Transformed vertex coordinates for each polyhedron
            double[][] vertices = ph.vertices;         
            // Vertex indices for each face of each polyhedron
            int[][] face_vertices = ph.face_vertices;

            for (int iface = 0; iface < nfaces; iface++) {
                int[] vs = face_vertices[iface];
                int surfaceID = faceOffset[ip] + iface;
                double[] f = faces[iface];
                // A face counts as front-facing when the third (z) component of its face vector is
                // positive.
                boolean front = (f[2] > 0);
                faceFront[surfaceID] = front;
                double brightness = 0;
                if (front) {
                    double b = 0;
                    for (int i = 0; i < 3; i++) {
                        // b accumulates the dot product of the face vector with the light
                        // direction.
                        b += f[i]*luminance[i];
                    }
                    // z component of the reflected light direction
                    brightness = luminance[2] - 2*b*f[2]; 
                }
                // Maps brightness to shades 2..4. A back face or a negative value gives 2, and a
                // brightness of 1 gives (int)2.999 = 2, so shade 4, the last of nshades. Shade 0
                // is kept for outlines.
                faceBrightness[surfaceID] = 
                    2 + Math.max(0, (int)(2.999*brightness));
            }
        }

        final int minsize = 25;
        Vector insideAll = Polyhedron.faceIntersections(polyhedra, minsize);
        Vector innerKeep = new Vector(totalFaces);
        Vector outerKeep = new Vector(totalFaces);

        // This is the first surfaceID of the second polyhedron. It is used both to index faceFront
        // and to tell which solid a piece belongs to.
        int surfaceID0 = faceOffset[1];

        // Pieces added by BSPsplit are appended to insideAll and
        // examined again by this loop
        for (int is = 0; is < insideAll.size(); is++) {
            Gon3D piece = (Gon3D)insideAll.elementAt(is);
            int surfaceID = piece.surfaceID;
            int nBack = 0, nFront = 0;
            int nvert = piece.nvert;
            int[] edgeID = piece.edgeIDs;
            int backID = 0;
            for (int ivert = 0; ivert < nvert; ivert++) {
                int eid = edgeID[ivert];
                // An edge counts as lying on a second-polyhedron face when either 0x18000000 bit
                // is set and the soft bit 0x20000000 is clear. Its low 16 bits give that face's
                // index.
                if ((eid & 0x18000000) != 0 &&
                    (eid & 0x20000000) == 0) {
                    // Edge lies on a face of the second polyhedron
                    int cfid = eid & 0xffff;
                    if (faceFront[surfaceID0 + cfid]) {
                        nFront++;
                        // lo is the next edge and hi the previous one, wrapping around. For
                        // example, with nvert 4 and ivert 0, lo is 1 and hi is 3.
                        int lo = (ivert + 1       ) % nvert;
                        int hi = (ivert + nvert-1) % nvert;
                        int eid_lo = edgeID[lo];
                        int eid_hi = edgeID[hi];

                        // backID records a front face that sits next to an edge on a back face,
                        // which is where visibility changes. The last such face found wins, and
                        // backID stays 0 if none is found.
                        if (((eid_lo & 0x18000000) != 0 &&
                             (eid_lo & 0x20000000) == 0 &&
                             !faceFront[surfaceID0+(eid_lo&0xffff)])
                            ||
                            ((eid_hi & 0x18000000) != 0 &&
                             (eid_hi & 0x20000000) == 0 &&
                             !faceFront[surfaceID0+(eid_hi&0xffff)])) {
                            backID = cfid;
                        }
                    } else {
                        nBack++;
                    }
                }
            }

            // A piece with no edges on the second polyhedron at all also has nBack 0, so it goes
            // to outerKeep.
            if (nBack == 0) {
                // All bounding faces are in front
                outerKeep.addElement(piece);
            } else if (nFront == 0) {
                // Definitely on back
                innerKeep.addElement(piece);
            } else {
                // Split across the face at the front/back boundary
                piece.BSPsplit(polyhedra[1].faces[backID], 0x20000000,
                               null, 1.e-6, null, insideAll, insideAll,
                               outerKeep);
            }
        }
    
        // Now we loop over faces and draw only those we need to:
        Gon3D[][] gonSets = new Gon3D[3][];
        // The sets are: back pieces, whole faces of the second polyhedron, and front pieces.
        int[] gonCounts = new int[] { 
            innerKeep.size(), polyhedra[1].NF, outerKeep.size() };
        gonSets[1] = faceGons;
        for (int i = 0; i < 3; i += 2) {
            // Each array is one longer than its count; only the first gonCount entries are read.
            gonSets[i] = new Gon3D[gonCounts[i]+1];
            Gon3D[] gons = gonSets[i];
            Vector gonSet = (i==0) ? innerKeep : outerKeep;
            int gonCount = gonCounts[i];
            for (int j = 0; j < gonCount; j++) {
                gons[j] = (Gon3D)gonSet.elementAt(j);
            }
        }
 
        // Draw back pieces, then the second polyhedron, then front pieces
        for (int set = 0; set < 3; set++) {
            int gonCount = gonCounts[set];
            Gon3D[] gons = gonSets[set];
            for (int i = 0; i < gonCount; i++) {
                Gon3D gon = gons[i];
                int surfaceID = gon.surfaceID;
                // Pieces and faces are skipped when the face that owns their surfaceID points
                // away.
                if (!faceFront[surfaceID]) {
                    continue;
                }
                int nvert = gon.nvert;
                int nverticesDrawn = nvert+1;
                double[][] vertices = gon.vertices;
                // Fills nvert+1 points with the last repeating the first. fillPolygon uses nvert
                // points, and drawPolygon uses nvert+1 so the outline closes.
                for (int ivert = 0; ivert < nverticesDrawn; ivert++) {
                    int nv = ivert % nvert;
                    // Unit coordinates are scaled by radius about the centre, with no y flip.
                    xPoints[ivert] = centerX + (int)(radius*vertices[nv][0]);
                    yPoints[ivert] = centerY + (int)(radius*vertices[nv][1]);
                }

                // ip is chosen by surfaceID range, which selects both the palette and the edge
                // style.
                int ip = (surfaceID >= surfaceID0) ? 1 : 0;
                Color[] pal = palette[ip];
                Color fill = pal[faceBrightness[surfaceID]];
                Color outline = pal[0];

                g.setColor(fill);
                g.fillPolygon(xPoints, yPoints, nvert);
                // Faces of the second polyhedron are outlined in full with shade 0.
                if (ip ==1) {
                    g.setColor(outline);
                    g.drawPolygon(xPoints, yPoints, nverticesDrawn);
                } else { 
                    int[] edgeIDs = gon.edgeIDs;

                    // Soft edges in fill color first, then the other
                    // edges in outline color.
                    for (int softness = 0; softness < 2; softness++) {
                        // Soft seam edges are drawn in the fill colour first so the splits do not
                        // show. Hard edges then go on top in the outline colour.
                        g.setColor(softness == 0 ? fill : outline);
                        for (int iv = 0; iv < nvert; iv++) {
                            boolean soft = ((edgeIDs[iv]&0x20000000) != 0);
                            // soft <==> (softness==0)
                            if (soft == (softness==0)) {
                                int iv2 = (iv+1) % nvert;
                                g.drawLine(xPoints[iv], yPoints[iv],
                                           xPoints[iv2], yPoints[iv2]);
                            }
                        }
                    }  // two drawing passes
                }  // polyhedron 0 vs 1
            } // gons
        }  // sets
    }
  
    // Remembers the status text so it can also be drawn on the applet.
    String statusString = "";
    /**
     * Passes the text to the applet status line and also keeps it for maybeShowStatus.
     */
    public void showStatus(String s) {
        super.showStatus(s);
        statusString = s;
    }
    void maybeShowStatus(Graphics g) {
        // An empty string, as set by mouseExit, means nothing is drawn.
        if (statusString.length() != 0) {
            GraphicsUtils.showStatus(statusString, g, this);
        }
    }
    
    // Implementation of Component:
    public boolean mouseEnter(Event e, int x, int y) {
        showStatus("Click to redraw");
        return true;
    }
    public boolean mouseExit(Event e, int x, int y) {
        showStatus("");
        return true;
    }
    
    /**
     * Synchronized with update, so the reset cannot land in the middle of a frame. The next drawn
     * frame rebuilds with the next shape, new rotations, light and palette.
     */
    public synchronized boolean mouseDown(Event e, int x, int y) {
        frameCount = 0;
        return true;
    }
}
