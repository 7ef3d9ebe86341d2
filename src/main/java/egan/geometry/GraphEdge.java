package egan.geometry;

//// An edge of a Graph.
  public class GraphEdge {
    public int ID;
    public GraphNodeLink link1, link2;
    public Object extra;
    public int piece1, piece2, eNum1, eNum2;
    // take both links out of their nodes' rings; the caller clears the slot in edges
    public void destroy () {
      unlink(link1);
      unlink(link2);
    }
    private static void unlink (GraphNodeLink link) {
      GraphNode node = link.node;
      if( --node.valence == 0 ) {
        node.firstLink = null;
      } else {
        link.prev.next = link.next;
        link.next.prev = link.prev;
        if( node.firstLink == link ) node.firstLink = link.next;
      }
    }
  }
