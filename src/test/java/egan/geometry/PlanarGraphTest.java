/*
 * Builds small PlanarGraphs from segments, running planarDecompose on each. Each segment's extra
 * field is a 2x4 boolean array with one flag set. The first test checks node and edge counts after
 * a crossing and after overlaps and endpoints on other segments are resolved. It also checks how
 * flags are copied or merged onto the resulting edges. The second checks that a node's links run
 * counterclockwise around it and stay linked after an edge is destroyed.
 */
package egan.geometry;

import static org.junit.Assert.*;
import org.junit.Test;

public class PlanarGraphTest {
  /**
   * JUnit makes a new instance for each test, so each test starts with its own empty graph.
   */
  PlanarGraph g = new PlanarGraph(1, 1, 1, 1, 2, 1e-6);

  GraphEdge seg(double x0, double y0, double x1, double y1, int side, int flag) {
    boolean[][] x = new boolean[2][4];
    x[side][flag] = true;
    return g.createEdge(g.createNodeIfDistinct(new double[] {x0, y0}, null),
      g.createNodeIfDistinct(new double[] {x1, y1}, null), x);
  }

  boolean[][] x(GraphEdge e) { return (boolean[][])e.extra; }

  @Test public void crossingSplitsAndRingsAreCounterclockwise() {
    boolean[][] x0 = x(seg(-1, 0, 1, 0, 0, 0));
    seg(0, -1, 0, 1, 1, 1);
    g.planarDecompose(3);
    // Four endpoints plus the crossing make 5 nodes, and each segment is split in two, making 4
    // edges.
    assertEquals(5, g.nNodes);
    assertEquals(4, g.nEdges);
    for (int e = 0; e < 4; e++) {
      GraphEdge ed = g.edges[e];
      assertEquals(e, ed.ID);
      // Split pieces get an extra array that is not the original one.
      assertNotSame(x0, ed.extra);
      // Edges 0 and 1 are halves of the first segment and keep flag [0][0]; edges 2 and 3 keep
      // [1][1].
      assertTrue(x(ed)[e < 2 ? 0 : 1][e < 2 ? 0 : 1]);
    }
    GraphNode c = g.nodes[4];
    assertEquals(4, g.nodes[4].ID);
    assertEquals(4, c.valence);
    GraphNodeLink l = c.firstLink;
    for (int i = 0; i < 4; i++) {
      double[] p = l.edgeLink.node.coords, q = l.next.edgeLink.node.coords;
      // The crossing sits at the origin, so a positive cross product of consecutive neighbours
      // means a counterclockwise order.
      assertTrue(p[0] * q[1] - p[1] * q[0] > 0);
      assertSame(l, l.next.prev);
      l = l.next;
    }
    // destroy takes both links out; firstLink moves on
    GraphNodeLink first = c.firstLink;
    GraphNode far = first.edgeLink.node;
    first.edge.destroy();
    assertEquals(3, c.valence);
    assertEquals(0, far.valence);
    assertSame(first.next, c.firstLink);
    assertSame(first.prev, c.firstLink.prev);
    assertSame(c.firstLink, first.prev.next);
    assertNull(c.edgeTo(far));
  }

  @Test public void overlapsJoinAndEdgesThroughNodesSplit() {
    seg(0, 0, 2, 0, 0, 0);
    seg(3, 0, 1, 0, 0, 1); // reversed overlap: its left becomes the right
    seg(1.5, 1, 1.5, 1e-9, 0, 2); // ends on both edges' interior
    GraphNode n2 = g.createNodeIfDistinct(new double[] {2, 1e-9}, null);
    g.planarDecompose(3);
    // The six nodes are the ends at x = 0, 1, 2, 3, plus the vertical segment's top and foot, so
    // (2, 1e-9) must count as the node at (2, 0). The five edges are the four along the axis
    // between x = 0, 1, 1.5, 2, 3 and the vertical one.
    assertEquals(6, g.nNodes);
    assertEquals(5, g.nEdges);
    GraphNode n1 = g.nodes[3], m = g.nodes[5];
    assertEquals(3, m.valence);
    boolean[][] x = x(n1.edgeTo(m));
    // Both segments cover this edge, so it has flag [0][0] from the first and flag 1 on side 1
    // from the reversed second.
    assertTrue(x[0][0] && x[1][1] && !x[0][1] && !x[1][0]);
    x = x(m.edgeTo(n2));
    assertTrue(x[0][0] && x[1][1]);
    assertTrue(x(n2.edgeTo(g.nodes[2]))[0][1]);
  }
}
