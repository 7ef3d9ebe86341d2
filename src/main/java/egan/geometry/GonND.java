package egan.geometry;

import java.util.Vector;

//// A polygon in N dimensions.
  public class GonND {
    public int nvert, flags, surfaceID;
    public double[][] vertices;
    public int[] edgeIDs;

    public double[] com () {
      return null;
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
