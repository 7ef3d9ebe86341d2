package egan.geometry;

//// Merges points that lie within a tolerance of each other.
  public class PointManager {
    public static class Point {
      public double[] pt;
      public int id;
    }
    int dimension, count;
    double tol2;
    Point[] points = new Point[64];

    // Points closer than tol (Euclidean distance over the first dimension coordinates) are one.
    public PointManager (int dimension, double tol) {
      this.dimension = dimension;
      tol2 = tol * tol;
    }

    // The entry of the first point stored within tol of p; when there is none, p is stored
    // with id and its new entry returned. A plain linear search: Wythoff stores at most a few
    // thousand points.
    public Point findOrAdd (double[] p, int id) {
      for (int i = 0; i < count; i++) {
        double[] q = points[i].pt;
        double d2 = 0;
        for (int c = 0; c < dimension; c++)
          d2 += (q[c] - p[c]) * (q[c] - p[c]);
        if (d2 <= tol2)
          return points[i];
      }
      if (count == points.length) {
        Point[] grown = new Point[2 * count];
        System.arraycopy (points, 0, grown, 0, count);
        points = grown;
      }
      Point e = new Point ();
      e.pt = p;
      e.id = id;
      return points[count++] = e;
    }
  }
