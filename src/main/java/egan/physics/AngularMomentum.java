package egan.physics;

//// Spin-j rotation matrices.
  public class AngularMomentum {
    /* The spin-1/2 rotation exp(-i theta n.sigma/2) is [[a, b], [-b*, a*]] with
       a = cos(theta/2) - i nz sin(theta/2), b = -i (nx - i ny) sin(theta/2).
       Spin j is its symmetric power: the state m goes to the monomial
       x^(j+m) y^(j-m) / sqrt((j+m)! (j-m)!), with x -> a x - b* y, y -> b x + a* y.
       Rows and columns both run m = j down to -j, so index r has p = j+m = 2j-r,
       q = j-m = r. Element (r, c) is the sum over k of
         coeffs[r][c][k] a^k (b*)^(p'-k) b^(p-k) (a*)^(q'-p+k)
       with p' = 2j-c, q' = c, and
         coeffs[r][c][k] = (-1)^(p'-k) sqrt(p! q! p'! q'!) / (k! (p'-k)! (p-k)! (q'-p+k)!)
       for max(0, p-q') <= k <= min(p, p'), 0 otherwise. */
    public static double[][][] spinJcoeffs (int twoJ) {
      int dim = twoJ + 1;
      double[] fact = new double[dim];
      fact[0] = 1;
      for (int i = 1; i < dim; i++)
        fact[i] = i * fact[i-1];
      double[][][] coeffs = new double[dim][dim][];
      for (int r = 0; r < dim; r++) {
        int p = twoJ - r, q = r;
        for (int c = 0; c < dim; c++) {
          int pp = twoJ - c, qp = c;
          double[] cf = coeffs[r][c] = new double[Math.min (p, pp) + 1];
          double s = Math.sqrt (fact[p] * fact[q] * fact[pp] * fact[qp]);
          for (int k = Math.max (0, p - qp); k < cf.length; k++)
            cf[k] = (((pp - k) % 2 == 0) ? s : -s)
              / (fact[k] * fact[pp-k] * fact[p-k] * fact[qp-p+k]);
        }
      }
      return coeffs;
    }

    // The axis (nx, ny, nz) is taken to be a unit vector.
    public static void spinJpolar (double[][][] out, int twoJ, double[][][] coeffs,
                                   double theta, double nx, double ny, double nz) {
      int dim = twoJ + 1;
      double c = Math.cos (theta/2), s = Math.sin (theta/2);
      // Powers 0..2j of a, a*, b, b*: [0] real parts, [1] imaginary parts.
      double[][] pa = powers (c, -nz*s, dim), pac = powers (c, nz*s, dim),
        pb = powers (-ny*s, -nx*s, dim), pbc = powers (-ny*s, nx*s, dim);
      for (int r = 0; r < dim; r++) {
        int p = twoJ - r;
        for (int col = 0; col < dim; col++) {
          int pp = twoJ - col, qp = col;
          double[] cf = coeffs[r][col];
          double re = 0, im = 0;
          for (int k = Math.max (0, p - qp); k < cf.length; k++) {
            // a^k (b*)^(p'-k), times b^(p-k) (a*)^(q'-p+k)
            double re1 = pa[0][k]*pbc[0][pp-k] - pa[1][k]*pbc[1][pp-k];
            double im1 = pa[0][k]*pbc[1][pp-k] + pa[1][k]*pbc[0][pp-k];
            int i2 = p - k, i3 = qp - p + k;
            double re2 = pb[0][i2]*pac[0][i3] - pb[1][i2]*pac[1][i3];
            double im2 = pb[0][i2]*pac[1][i3] + pb[1][i2]*pac[0][i3];
            re += cf[k] * (re1*re2 - im1*im2);
            im += cf[k] * (re1*im2 + im1*re2);
          }
          out[r][col][0] = Math.sqrt (re*re + im*im);
          out[r][col][1] = Math.atan2 (im, re);
        }
      }
    }

    // (re + i im)^n for n = 0..count-1.
    private static double[][] powers (double re, double im, int count) {
      double[][] pw = new double[2][count];
      pw[0][0] = 1;
      for (int n = 1; n < count; n++) {
        pw[0][n] = pw[0][n-1]*re - pw[1][n-1]*im;
        pw[1][n] = pw[0][n-1]*im + pw[1][n-1]*re;
      }
      return pw;
    }
  }
