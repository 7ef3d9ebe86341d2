/*
 * Builds spin-j rotation matrices with spinJpolar from spinJcoeffs for a turn t about a unit axis
 * (x, y, z), storing each entry as {modulus, argument}. It checks spin 1/2 against the closed
 * form, and for 2j = 1..12 it checks unitarity, the trace, and the sign after a full turn.
 */
package egan.physics;

import static org.junit.Assert.assertEquals;
import org.junit.Test;

public class AngularMomentumTest {
  /**
   * twoJ is 2j, so the matrix has 2j + 1 rows; twoJ = 1 gives 2x2.
   */
  static double[][][] u(int twoJ, double t, double x, double y, double z) {
    double[][][] m = new double[twoJ+1][twoJ+1][2];
    AngularMomentum.spinJpolar(m, twoJ, AngularMomentum.spinJcoeffs(twoJ), t, x, y, z);
    return m;
  }

  static double re(double[] e) { return e[0]*Math.cos(e[1]); }
  static double im(double[] e) { return e[0]*Math.sin(e[1]); }

  @Test public void spinHalfIsCosMinusISinNSigma() {
    double t = 1.1, x = 0.6, y = -0.48, z = 0.64, c = Math.cos(t/2), s = Math.sin(t/2);
    double[][][] m = u(1, t, x, y, z);
    // rows and columns m = +1/2, -1/2
    double[][] want = {{c, -s*z, -s*y, -s*x}, {s*y, -s*x, c, s*z}};
    for (int r = 0; r < 2; r++)
      for (int k = 0; k < 2; k++) {
        assertEquals(want[r][2*k], re(m[r][k]), 1e-12);
        assertEquals(want[r][2*k+1], im(m[r][k]), 1e-12);
      }
  }

  // Unitary with the spin-j character as trace, and (-1)^(2j) I after a turn of 2 pi.
  @Test public void unitaryAndFullTurn() {
    double t = 2.3, x = 0.36, y = 0.48, z = -0.8;
    for (int twoJ = 1; twoJ <= 12; twoJ++) {
      double[][][] m = u(twoJ, t, x, y, z), f = u(twoJ, 2*Math.PI, x, y, z);
      double tr = 0;
      for (int r = 0; r <= twoJ; r++) {
        tr += re(m[r][r]);
        for (int c = 0; c <= twoJ; c++) {
          double sr = 0, si = 0;
          for (int k = 0; k <= twoJ; k++) {
            // Sums row r times the conjugate of row c, i.e. m m†, which must be the identity.
            sr += re(m[r][k])*re(m[c][k]) + im(m[r][k])*im(m[c][k]);
            si += im(m[r][k])*re(m[c][k]) - re(m[r][k])*im(m[c][k]);
          }
          double id = r == c ? 1 : 0;
          assertEquals(id, sr, 1e-9);
          assertEquals(0, si, 1e-9);
          assertEquals(twoJ % 2 == 0 ? id : -id, re(f[r][c]), 1e-9);
          assertEquals(0, im(f[r][c]), 1e-9);
        }
      }
      // The spin-j character is sin((2j+1)t/2)/sin(t/2); for 2j = 1 this is 2 cos(t/2).
      assertEquals(Math.sin((twoJ+1)*t/2)/Math.sin(t/2), tr, 1e-9);
    }
  }
}
