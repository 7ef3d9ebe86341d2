/*
 * Keeps nodes and edges in arrays that grow on demand, each given its index as ID. Every edge owns
 * two links, one added to each end node's circular ring and each pointing at the other through
 * edgeLink, so a node can walk its edges and reach the far ends.
 */
package egan.geometry;

//// A graph of nodes and edges.
  public class Graph {
    public GraphNode[] nodes;
    public GraphEdge[] edges;
    public int nNodes, nEdges;
    // extra is not kept for nodes (callers pass null); coords is kept, not copied
    public GraphNode createNode (double[] coords, Object extra) {
      if( nodes == null || nNodes == nodes.length ) {
        // Capacity grows to twice the count plus eight: from null or empty it is 8, and a full 8
        // becomes 24.
        GraphNode[] bigger = new GraphNode[nNodes*2+8];
        if( nNodes > 0 ) System.arraycopy(nodes, 0, bigger, 0, nNodes);
        nodes = bigger;
      }
      GraphNode node = new GraphNode();
      node.ID = nNodes;
      node.coords = coords;
      nodes[nNodes++] = node;
      return node;
    }
    public GraphEdge createEdge (GraphNode from, GraphNode to, Object extra) {
      if( edges == null || nEdges == edges.length ) {
        GraphEdge[] bigger = new GraphEdge[nEdges*2+8];
        if( nEdges > 0 ) System.arraycopy(edges, 0, bigger, 0, nEdges);
        edges = bigger;
      }
      GraphEdge edge = new GraphEdge();
      edge.ID = nEdges;
      edge.extra = extra;
      // The from end gets startEdge 1 and the to end -1, so a link tells which end it is.
      edge.link1 = addLink(from, edge, 1);
      edge.link2 = addLink(to, edge, -1);
      edge.link1.edgeLink = edge.link2;
      edge.link2.edgeLink = edge.link1;
      edges[nEdges++] = edge;
      return edge;
    }
    // put a new link last in the node's ring
    private static GraphNodeLink addLink (GraphNode node, GraphEdge edge, int startEdge) {
      GraphNodeLink link = new GraphNodeLink();
      link.node = node;
      link.edge = edge;
      link.startEdge = startEdge;
      GraphNodeLink first = node.firstLink;
      if( first == null ) {
        // A lone link is its own next and prev.
        link.next = link.prev = link;
        node.firstLink = link;
      } else {
        // Inserting just before firstLink puts the link at the ring's tail.
        link.next = first;
        link.prev = first.prev;
        first.prev.next = link;
        first.prev = link;
      }
      node.valence++;
      return link;
    }
    public void destroy () {
      nodes = null;
      edges = null;
      nNodes = nEdges = 0;
    }
  }
