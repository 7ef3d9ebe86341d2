package egan.geometry;

//// A node of a Graph.
  public class GraphNode {
    public int ID, valence;
    public double[] coords;
    public GraphNodeLink firstLink;
    public GraphEdge edgeTo (GraphNode other) {
      return null;
    }
  }
