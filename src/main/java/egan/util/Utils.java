package egan.util;

//// Static vector, matrix, random-direction and sort helpers.
  public class Utils {
    public static void setRotation (double[][] m, double angle, double[] axis, double scale) {
    }
    public static double[] randomUnitVec (double[] v, boolean flag) {
      return null;
    }
    public static void transform (double[][] m, double[] v) {
    }
    public static void transform (double[][] m, double[] v, double[] out) {
    }
    public static double dot (double[] a, double[] b) {
      return 0;
    }
    public static double dot (double[] a, double[] b, int n) {
      return 0;
    }
    public static double[] cross (double[] a, double[] b) {
      return null;
    }
    public static void normalise (double[] v) {
    }
    public static void qs (int col, double[][] rows, int lo, int hi, int min, int max) {
    }
  }
