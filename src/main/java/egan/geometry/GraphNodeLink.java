package egan.geometry;

//// One end of a GraphEdge, in the ring of links round its node.
  public class GraphNodeLink {
    public GraphNode node;
    public GraphEdge edge;
    public GraphNodeLink edgeLink, next, prev;
    public int startEdge;
  }
