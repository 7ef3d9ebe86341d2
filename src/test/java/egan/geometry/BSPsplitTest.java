/*
 * Cuts a unit square Gon3D with BSPsplit against planes {a, b, c, d}, whose points satisfy ax + by
 * + cz = d. Each result vector is checked for its number of pieces and their vertex counts, and
 * each piece must keep surfaceID 7 and flags 5. Each edge must keep the ID of the square edge it
 * lies on, or take the new ID 99 where it lies in the cutting plane.
 */
package egan.geometry;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

public class BSPsplitTest {
  // Splits the unit square in z = 0 (edges 1..4 from (0,0) counterclockwise, surfaceID 7,
  // flags 5): {negative, onPlane, positive}.
  static Vector[] split(double[] plane) {
    Gon3D g = new Gon3D(new double[][] {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}}, 4);
    g.edgeIDs = new int[] {1, 2, 3, 4};
    g.surfaceID = 7;
    g.flags = 5;
    Vector[] v = {new Vector(), new Vector(), new Vector()};
    g.BSPsplit(plane, 99, null, 1e-9, null, v[0], v[1], v[2]);
    return v;
  }

  // One piece of n vertices on its side; ids by edge midpoints.
  static void check(Vector side, int n, double[] plane, int sign) {
    assertEquals(1, side.size());
    Gon3D g = (Gon3D) side.elementAt(0);
    assertEquals(n, g.nvert);
    assertEquals(7, g.surfaceID);
    assertEquals(5, g.flags);
    for (int i = 0; i < n; i++) {
      double[] a = g.vertices[i], b = g.vertices[(i + 1) % n];
      double x = (a[0] + b[0]) / 2, y = (a[1] + b[1]) / 2;
      double s = plane[0] * x + plane[1] * y - plane[3];
      // The ID is read from the edge midpoint; for plane x = 0.5 the cut edge from (0.5,0) to
      // (0.5,1) has midpoint (0.5,0.5), s = 0, so 99.
      int id = Math.abs(s) < 1e-9 ? 99 : y == 0 ? 1 : x == 1 ? 2 : y == 1 ? 3 : 4;
      assertEquals(id, g.edgeIDs[i]);
      // Each vertex must lie on the piece's side of the plane or on it, within 1e-9.
      assertTrue(sign * (plane[0] * a[0] + plane[1] * a[1] - plane[3]) > -1e-9);
    }
  }

  @Test
  public void cutsSquareIntoSidesWithNewEdge() {
    // x = 0.5 cuts two opposite edges, giving a four-vertex rectangle on each side.
    double[] mid = {1, 0, 0, 0.5};
    Vector[] v = split(mid);
    check(v[0], 4, mid, -1);
    check(v[2], 4, mid, 1);
    assertEquals(0, v[1].size());
    double r = Math.sqrt(0.5);
    double[] diagonal = {r, -r, 0, 0};  // through corners (0,0) and (1,1)
    v = split(diagonal);
    // The cut joins two corners, so each side is a triangle with no new vertex.
    check(v[0], 3, diagonal, -1);
    check(v[2], 3, diagonal, 1);
  }

  @Test
  public void touchingOrLyingInPlaneIsNotCut() {
    double r = Math.sqrt(0.5);
    double[] corner = {-r, -r, 0, 0};  // touches (0,0) only
    Vector[] v = split(corner);
    // -r x - r y is at most 0 over the whole square, so the square stays uncut on the negative
    // side.
    check(v[0], 4, corner, -1);
    assertEquals(0, v[1].size() + v[2].size());
    v = split(new double[] {0, 0, 1, 0});
    assertEquals(1, v[1].size());
    assertEquals(0, v[0].size() + v[2].size());
  }
}
