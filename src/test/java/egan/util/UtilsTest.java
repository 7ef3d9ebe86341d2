/*
 * Checks that setRotation and transform turn and scale vectors and plane rows, that randomUnitVec
 * with its flag set gives unit vectors with z <= 0, and that qs sorts rows by column 2 within a
 * given key range.
 */
package egan.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {
  @Test
  public void rotationActsOnColumnVectorsAndKeepsExtraRows() {
    double[][] m = new double[4][3];
    // Row 3 is outside the 3x3 rotation, so setRotation must leave it holding 7.
    m[3][0] = 7;
    Utils.setRotation(m, Math.PI / 2, new double[] {0, 0, 1}, 2);
    double[] plane = {1, 0, 0, 5};
    Utils.transform(m, plane);
    // A quarter turn about z carries x onto y (right-hand rule), scaled by 2; d stays.
    assertArrayEquals(new double[] {0, 2, 0, 5}, plane, 1e-12);
    assertEquals(7, m[3][0], 0);
    double[] out = new double[3];
    // (0.6, 0, 0.8) is a unit axis, and a vector along the axis is fixed by any turn about it.
    Utils.setRotation(m, 1.0, new double[] {0.6, 0, 0.8}, 1);
    Utils.transform(m, new double[] {0.6, 0, 0.8}, out);
    assertArrayEquals(new double[] {0.6, 0, 0.8}, out, 1e-12);
  }

  @Test
  public void lightDirectionsFallFromTheViewersSide() {
    for (int i = 0; i < 200; i++) {
      double[] v = Utils.randomUnitVec(null, true);
      assertEquals(1, Utils.dot(v, v), 1e-12);
      assertTrue(v[2] <= 0);
    }
  }

  @Test
  public void sortsRowsAscendingWithinTheirKeyRange() {
    double[][] rows = new double[60][];
    for (int i = 0; i < rows.length; i++)
      rows[i] = new double[] {i, 0, (i * 37) % 23 - 11};
    rows[0][2] = -11;
    rows[1][2] = 11;
    Utils.qs(2, rows, 0, rows.length - 1, -11, 11);
    for (int i = 1; i < rows.length; i++)
      assertTrue(rows[i - 1][2] <= rows[i][2]);
  }
}
