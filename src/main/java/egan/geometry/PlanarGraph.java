package egan.geometry;

import java.util.Vector;

//// A graph drawn in the plane.
  public class PlanarGraph extends Graph {
    int dimension;
    double tol;
    // n3, n4 are further size hints, not needed here
    public PlanarGraph (int nodeSize, int edgeSize, int n3, int n4, int dimension, double tol) {
      nodes = new GraphNode[Math.max(nodeSize, 1)];
      edges = new GraphEdge[Math.max(edgeSize, 1)];
      this.dimension = dimension;
      this.tol = tol;
    }
    // an existing node within tol of coords, else a new one
    public GraphNode createNodeIfDistinct (double[] coords, Object extra) {
      for( int i=0; i<nNodes; i++ ) {
        double[] c = nodes[i].coords;
        double d2 = 0;
        for( int d=0; d<dimension; d++ ) {
          d2 += (c[d]-coords[d])*(c[d]-coords[d]);
        }
        if( d2 < tol*tol ) return nodes[i];
      }
      return createNode(coords, extra);
    }
    // Split edges where they cross or run through a node, join overlapping collinear
    // edges (OR-ing extra, a boolean[2][nFlags+1] of left and right side flags) and
    // order every node's links counterclockwise.
    public void planarDecompose (int nFlags) {
      int ne = nEdges;
      GraphEdge[] old = new GraphEdge[ne];
      System.arraycopy(edges, 0, old, 0, ne);
      // nodes on each edge, from its start to its end
      Vector[] on = new Vector[ne];
      for( int i=0; i<ne; i++ ) {
        on[i] = new Vector();
        on[i].addElement(old[i].link1.node);
        on[i].addElement(old[i].link2.node);
      }
      int n0 = nNodes;
      for( int n=0; n<n0; n++ ) addToEdges(nodes[n], old, on);
      // proper crossings, each end clear of the other edge's line by more than tol
      for( int i=0; i<ne; i++ ) {
        double[] a = old[i].link1.node.coords, b = old[i].link2.node.coords;
        for( int j=i+1; j<ne; j++ ) {
          double[] c = old[j].link1.node.coords, d = old[j].link2.node.coords;
          double sc = side(a, b, c), sd = side(a, b, d);
          if( !(sc > tol && sd < -tol || sc < -tol && sd > tol) ) continue;
          double sa = side(c, d, a), sb = side(c, d, b);
          if( !(sa > tol && sb < -tol || sa < -tol && sb > tol) ) continue;
          double s = sc/(sc-sd);
          int before = nNodes;
          GraphNode node = createNodeIfDistinct(
            new double[] {c[0]+s*(d[0]-c[0]), c[1]+s*(d[1]-c[1])}, null);
          if( nNodes > before ) addToEdges(node, old, on);
          addTo(on[i], node, a, b);
          addTo(on[j], node, c, d);
        }
      }
      // rebuild the edges from the pieces, joining pieces with the same ends
      for( int n=0; n<nNodes; n++ ) {
        nodes[n].firstLink = null;
        nodes[n].valence = 0;
      }
      nEdges = 0;
      for( int i=0; i<ne; i++ ) {
        boolean[][] x = (boolean[][])old[i].extra;
        for( int k=0; k+1<on[i].size(); k++ ) {
          GraphNode u = (GraphNode)on[i].elementAt(k);
          GraphNode v = (GraphNode)on[i].elementAt(k+1);
          if( u == v ) continue;
          GraphEdge e = u.edgeTo(v);
          if( e == null ) {
            boolean[][] copy = new boolean[2][nFlags+1];
            for( int s=0; s<2; s++ ) {
              System.arraycopy(x[s], 0, copy[s], 0, nFlags+1);
            }
            createEdge(u, v, copy);
          } else {
            // a reversed piece has its sides swapped
            int rev = e.link1.node == u ? 0 : 1;
            boolean[][] y = (boolean[][])e.extra;
            for( int s=0; s<2; s++ ) {
              for( int p=0; p<=nFlags; p++ ) y[s][p] |= x[s^rev][p];
            }
          }
        }
      }
      for( int i=nEdges; i<edges.length; i++ ) edges[i] = null;
      for( int n=0; n<nNodes; n++ ) sortRing(nodes[n]);
    }
    // add node to the list of every edge it lies on, away from the edge's ends
    private void addToEdges (GraphNode node, GraphEdge[] old, Vector[] on) {
      double[] p = node.coords;
      for( int i=0; i<old.length; i++ ) {
        double[] a = old[i].link1.node.coords, b = old[i].link2.node.coords;
        double dx = b[0]-a[0], dy = b[1]-a[1];
        double len2 = dx*dx + dy*dy;
        if( len2 < tol*tol ) continue;
        double t = ((p[0]-a[0])*dx + (p[1]-a[1])*dy)/len2;
        if( t > 0 && t < 1 && Math.abs(side(a, b, p)) < tol ) {
          addTo(on[i], node, a, b);
        }
      }
    }
    // insert node into list, kept in order along a to b
    private static void addTo (Vector list, GraphNode node, double[] a, double[] b) {
      if( list.contains(node) ) return;
      double t = along(a, b, node.coords);
      int k = 1;
      while( k < list.size()-1
        && along(a, b, ((GraphNode)list.elementAt(k)).coords) < t ) k++;
      list.insertElementAt(node, k);
    }
    private static double along (double[] a, double[] b, double[] p) {
      return (p[0]-a[0])*(b[0]-a[0]) + (p[1]-a[1])*(b[1]-a[1]);
    }
    // signed distance of p from the line a to b, positive on the left
    private static double side (double[] a, double[] b, double[] p) {
      double dx = b[0]-a[0], dy = b[1]-a[1];
      double len = Math.sqrt(dx*dx + dy*dy);
      if( len == 0 ) return 0;
      return (dx*(p[1]-a[1]) - dy*(p[0]-a[0]))/len;
    }
    // order the node's links by direction, next counterclockwise
    private static void sortRing (GraphNode node) {
      int v = node.valence;
      if( v == 0 ) return;
      GraphNodeLink[] links = new GraphNodeLink[v];
      double[] angle = new double[v];
      GraphNodeLink link = node.firstLink;
      double[] c = node.coords;
      for( int i=0; i<v; i++ ) {
        double[] o = link.edgeLink.node.coords;
        double ang = Math.atan2(o[1]-c[1], o[0]-c[0]);
        int k = i;
        while( k > 0 && angle[k-1] > ang ) {
          links[k] = links[k-1];
          angle[k] = angle[k-1];
          k--;
        }
        links[k] = link;
        angle[k] = ang;
        link = link.next;
      }
      for( int i=0; i<v; i++ ) {
        links[i].next = links[(i+1)%v];
        links[(i+1)%v].prev = links[i];
      }
      node.firstLink = links[0];
    }
  }
