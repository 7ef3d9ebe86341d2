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
    // Cuts the polygon by plane (n.x = d, the last entry d) and appends the part on each side
    // that has a vertex more than tol off the plane to negative or positive, as a new Gon3D
    // keeping surfaceID and flags; the edge along the cut gets newEdgeID, the others keep their
    // ids. A polygon wholly within tol of the plane is itself appended to onPlane.
    public void BSPsplit (double[] plane, int newEdgeID, Object unused1, double tol,
                          Object unused2, Vector negative, Vector onPlane, Vector positive) {
      int dim = plane.length - 1;
      double[] s = new double[nvert];
      boolean hasNeg = false, hasPos = false;
      for (int i = 0; i < nvert; i++) {
        s[i] = -plane[dim];
        for (int c = 0; c < dim; c++)
          s[i] += plane[c] * vertices[i][c];
        if (s[i] < -tol)
          hasNeg = true;
        else if (s[i] > tol)
          hasPos = true;
      }
      if (!hasNeg && !hasPos)
        onPlane.addElement (this);
      if (hasNeg)
        negative.addElement (sidePart (s, -1, newEdgeID, tol));
      if (hasPos)
        positive.addElement (sidePart (s, 1, newEdgeID, tol));
    }

    // The part where sign*s >= -tol: kept vertices, plus a new vertex where an edge crosses
    // the plane. Edge i runs from vertex i to i+1; the edge leaving the part along the cut
    // gets newEdgeID.
    private Gon3D sidePart (double[] s, int sign, int newEdgeID, double tol) {
      double[][] v = new double[2 * nvert][];
      int[] ids = new int[2 * nvert];
      int n = 0;
      for (int i = 0; i < nvert; i++) {
        int j = (i + 1) % nvert;
        double a = sign * s[i], b = sign * s[j];
        if (a >= -tol) {
          v[n] = vertices[i];
          ids[n++] = (b < -tol && a <= tol) ? newEdgeID : edgeIDs[i];
          if (a > tol && b < -tol) {
            v[n] = crossing (i, j, s);
            ids[n++] = newEdgeID;
          }
        } else if (b > tol) {
          v[n] = crossing (i, j, s);
          ids[n++] = edgeIDs[i];
        }
      }
      double[][] pv = new double[n][];
      System.arraycopy (v, 0, pv, 0, n);
      Gon3D part = new Gon3D (pv, n);
      System.arraycopy (ids, 0, part.edgeIDs, 0, n);
      part.surfaceID = surfaceID;
      part.flags = flags;
      return part;
    }

    // The point where edge i -> j meets the plane, from the signed distances s.
    private double[] crossing (int i, int j, double[] s) {
      double t = s[i] / (s[i] - s[j]);
      double[] p = new double[vertices[i].length];
      for (int c = 0; c < p.length; c++)
        p[c] = vertices[i][c] + t * (vertices[j][c] - vertices[i][c]);
      return p;
    }
  }
