package egan.geometry;

//// A graph of nodes and edges.
  public class Graph {
    public GraphNode[] nodes;
    public GraphEdge[] edges;
    public int nNodes, nEdges;
    public GraphNode createNode (double[] coords, Object extra) {
      return null;
    }
    public GraphEdge createEdge (GraphNode from, GraphNode to, Object extra) {
      return null;
    }
    public void destroy () {
    }
  }
