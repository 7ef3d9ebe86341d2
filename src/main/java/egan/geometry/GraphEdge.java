package egan.geometry;

//// An edge of a Graph.
  public class GraphEdge {
    public int ID;
    public GraphNodeLink link1, link2;
    public Object extra;
    public int piece1, piece2, eNum1, eNum2;
    public void destroy () {
    }
  }
