package egan.geometry;

import static org.junit.Assert.*;

import org.junit.Test;

public class SphericalTriangleTest {
  // Each tiling has the group's order of distinct orthogonal isometries, the identity first, and
  // is closed under products (wrong side lengths would give no finite group).
  @Test
  public void tilingsAreTheFiniteReflectionGroups() {
    int[][][] angles = {{{1, 3}, {1, 2}, {1, 3}}, {{1, 3}, {1, 2}, {1, 4}}, {{1, 5}, {1, 2}, {1, 3}}};
    int[] order = {24, 48, 120};
    for (int g = 0; g < 3; g++) {
      SphericalTriangle[] t = new SphericalTriangle(angles[g]).tiling(order[g]);
      assertEquals(order[g], t.length);
      assertEquals(0, find(t, new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, 0));
      for (int i = 0; i < t.length; i++) {
        double[][] m = t[i].isometry;
        assertEquals(0, find(t, product(m, m, true), 0)); // m^T m = I
        assertEquals(-1, find(t, m, i + 1));
        for (int j = 0; j < t.length; j++)
          assertTrue(find(t, product(m, t[j].isometry, false), 0) >= 0);
      }
    }
  }

  // a.b, or a^T.b when transpose is set.
  static double[][] product(double[][] a, double[][] b, boolean transpose) {
    double[][] p = new double[3][3];
    for (int r = 0; r < 3; r++)
      for (int c = 0; c < 3; c++)
        for (int k = 0; k < 3; k++)
          p[r][c] += (transpose ? a[k][r] * b[k][c] : a[r][k] * b[k][c]);
    return p;
  }

  // The first tile from index `from` whose isometry equals m, or -1.
  static int find(SphericalTriangle[] t, double[][] m, int from) {
    for (int i = from; i < t.length; i++) {
      boolean same = true;
      for (int r = 0; r < 3; r++)
        for (int c = 0; c < 3; c++)
          same &= Math.abs(t[i].isometry[r][c] - m[r][c]) < 1e-6;
      if (same)
        return i;
    }
    return -1;
  }
}
