package egan.geometry;

import egan.util.Utils;

import java.util.Vector;

//// A spherical triangle with angles pi*num/den, and its reflection group.
  public class SphericalTriangle {
    public double[][] isometry;
    double[][] corners; // unit vectors; side k lies opposite corner k

    // Angle k (at corner k) is pi*angles[k][0]/angles[k][1].
    public SphericalTriangle (int[][] angles) {
      double[] ang = new double[3];
      for (int k = 0; k < 3; k++)
        ang[k] = Math.PI * angles[k][0] / angles[k][1];
      // Side lengths from the angles (spherical law of cosines for angles): side k is opposite
      // corner k.
      double[] side = new double[3];
      for (int k = 0; k < 3; k++) {
        double a = ang[k], b = ang[(k+1) % 3], c = ang[(k+2) % 3];
        side[k] = Math.acos ((Math.cos (a) + Math.cos (b) * Math.cos (c))
                             / (Math.sin (b) * Math.sin (c)));
      }
      // Corner 0 at the pole, corner 1 along x, corner 2 at angle ang[0] from it round the pole.
      corners = new double[][] {
        {0, 0, 1},
        {Math.sin (side[2]), 0, Math.cos (side[2])},
        {Math.sin (side[1]) * Math.cos (ang[0]), Math.sin (side[1]) * Math.sin (ang[0]),
         Math.cos (side[1])}};
      isometry = new double[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
    }

    private SphericalTriangle (double[][] corners, double[][] isometry) {
      this.corners = corners;
      this.isometry = isometry;
    }

    // The n images of this triangle under the group made by reflections in its sides, this
    // triangle's own first; fewer when the group turns out smaller than n.
    public SphericalTriangle[] tiling (int n) {
      double[][][] mirrors = new double[3][][];
      for (int k = 0; k < 3; k++)
        mirrors[k] = reflection (sideNormal (k));
      // Breadth first: the neighbours of tile g are g.mirror, across g's images of the sides.
      Vector group = new Vector ();
      group.addElement (isometry);
      for (int i = 0; i < group.size () && group.size () < n; i++) {
        double[][] g = (double[][]) group.elementAt (i);
        for (int k = 0; k < 3 && group.size () < n; k++) {
          double[][] h = multiply (g, mirrors[k]);
          boolean known = false;
          for (int j = 0; j < group.size () && !known; j++)
            known = same (h, (double[][]) group.elementAt (j));
          if (!known)
            group.addElement (h);
        }
      }
      SphericalTriangle[] tiles = new SphericalTriangle[group.size ()];
      for (int i = 0; i < tiles.length; i++) {
        double[][] g = (double[][]) group.elementAt (i);
        double[][] c = new double[3][3];
        for (int k = 0; k < 3; k++)
          Utils.transform (g, corners[k], c[k]);
        tiles[i] = new SphericalTriangle (c, g);
      }
      return tiles;
    }

    // The unit normal of the plane through corners k+1 and k+2 (side k), pointing into the
    // triangle when its corners go counterclockwise seen from outside.
    double[] sideNormal (int k) {
      double[] m = Utils.cross (corners[(k+1) % 3], corners[(k+2) % 3]);
      Utils.normalise (m);
      return m;
    }

    // The reflection I - 2 m m^T in the plane through the centre with unit normal m.
    static double[][] reflection (double[] m) {
      double[][] r = new double[3][3];
      for (int i = 0; i < 3; i++)
        for (int j = 0; j < 3; j++)
          r[i][j] = (i == j ? 1 : 0) - 2 * m[i] * m[j];
      return r;
    }

    static double[][] multiply (double[][] a, double[][] b) {
      double[][] p = new double[3][3];
      for (int r = 0; r < 3; r++)
        for (int c = 0; c < 3; c++)
          p[r][c] = a[r][0] * b[0][c] + a[r][1] * b[1][c] + a[r][2] * b[2][c];
      return p;
    }

    private static boolean same (double[][] a, double[][] b) {
      for (int r = 0; r < 3; r++)
        for (int c = 0; c < 3; c++)
          if (Math.abs (a[r][c] - b[r][c]) > 1e-6)
            return false;
      return true;
    }
  }
