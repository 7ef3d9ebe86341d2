package egan.geometry;

//// A node of a Graph.
  public class GraphNode {
    public int ID, valence;
    public double[] coords;
    public GraphNodeLink firstLink;
    // the edge joining this node and other, in either direction, or null
    public GraphEdge edgeTo (GraphNode other) {
      GraphNodeLink link = firstLink;
      for( int i=0; i<valence; i++ ) {
        if( link.edgeLink.node == other ) return link.edge;
        link = link.next;
      }
      return null;
    }
  }
