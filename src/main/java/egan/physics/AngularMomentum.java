package egan.physics;

//// Spin-j rotation matrices.
  public class AngularMomentum {
    public static double[][][] spinJcoeffs (int twoJ) {
      return null;
    }
    public static void spinJpolar (double[][][] out, int twoJ, double[][][] coeffs,
                                   double theta, double nx, double ny, double nz) {
    }
  }
