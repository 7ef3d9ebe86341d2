package egan.geometry;

//// Merges points that lie within a tolerance of each other.
  public class PointManager {
    public static class Point {
      public double[] pt;
      public int id;
    }
    public PointManager (int dimension, double tol) {
    }
    public Point findOrAdd (double[] p, int id) {
      return null;
    }
  }
