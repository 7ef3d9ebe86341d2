package egan.geometry;

import java.util.Vector;

//// A polygon in N dimensions.
  public class GonND {
    public int nvert, flags, surfaceID;
    public double[][] vertices;
    public int[] edgeIDs;

    // The centre: the mean of the vertices.
    public double[] com () {
      double[] c = new double[vertices[0].length];
      for (int i = 0; i < nvert; i++)
        for (int d = 0; d < c.length; d++)
          c[d] += vertices[i][d] / nvert;
      return c;
    }
    public int splitLinks (double[] plane, double tol, Object unused1, int[] scratch,
                           Object unused2, Object unused3, Object unused4) {
      return 0;
    }
    public double[][][] splitSegs (double[] plane, double tol, Object unused1,
                                   boolean flag, Object unused2) {
      return null;
    }
    public void BSPsplit (double[] plane, int newEdgeID, Object unused1, double tol,
                          Object unused2, Vector negative, Vector onPlane, Vector positive) {
    }
  }
