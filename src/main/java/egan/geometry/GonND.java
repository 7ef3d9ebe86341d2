package egan.geometry;

import egan.util.Utils;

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
      // Where the polygon lies against the plane {nx, ny, nz, d} (signed distance n.x - d):
      // 1 every vertex on the positive side or within tol, at least one off the plane; -1 the
      // same on the negative side; 2 vertices off on both sides; 0 all within tol. The scratch
      // buffer is not needed.
      boolean pos = false, neg = false;
      for (int i = 0; i < nvert; i++) {
        int s = side (dist (plane, vertices[i]), tol);
        pos |= s > 0;
        neg |= s < 0;
      }
      return pos ? (neg ? 2 : 1) : (neg ? -1 : 0);
    }
    public double[][][] splitSegs (double[] plane, double tol, Object unused1,
                                   boolean flag, Object unused2) {
      // The segments {start, end} (3-D points) where the plane meets the polygon's region, for
      // a polygon that need not be convex (a star face's outline): none, one, or more; none of
      // zero length. flag true: the region is closed, so the boundary counts and an edge lying
      // in the plane comes back whole. Callers pass only true; false is not handled apart.
      // A polygon lying wholly in the plane gives its outline.
      int n = nvert;
      int[] sd = new int[n];
      double[] s = new double[n];
      boolean inPlane = true;
      for (int i = 0; i < n; i++) {
        s[i] = dist (plane, vertices[i]);
        inPlane &= (sd[i] = side (s[i], tol)) == 0;
      }
      Vector segs = new Vector ();
      if (inPlane) {
        for (int i = 0; i < n; i++)
          addSeg (segs, vertices[i], vertices[(i + 1) % n], tol);
        return toArray (segs);
      }
      // Where the outline meets the plane: vertices within tol, and edges crossing it.
      double[][] pts = new double[2 * n][];
      int np = 0;
      for (int i = 0; i < n; i++) {
        int j = (i + 1) % n;
        if (sd[i] == 0)
          pts[np++] = vertices[i];
        else if (sd[i] * sd[j] < 0)
          pts[np++] = crossing (i, j, s);
      }
      if (np < 2)
        return toArray (segs);
      // Order them along the line, from pts[0] towards the one farthest from it.
      double[] p0 = pts[0], dir = new double[3];
      double far = -1;
      for (int k = 1; k < np; k++) {
        double[] d = diff (pts[k], p0);
        if (Utils.dot (d, d) > far) {
          far = Utils.dot (d, d);
          dir = d;
        }
      }
      double[] t = new double[np];
      for (int k = 0; k < np; k++) {
        t[k] = Utils.dot (diff (pts[k], p0), dir);
        for (int m = k; m > 0 && t[m] < t[m - 1]; m--) {
          double tt = t[m]; t[m] = t[m - 1]; t[m - 1] = tt;
          double[] pp = pts[m]; pts[m] = pts[m - 1]; pts[m - 1] = pp;
        }
      }
      // Between two neighbours the line is either inside the region throughout or outside:
      // test the midpoint, on an edge lying in the plane or within the outline. Runs of inside
      // intervals become one segment; points within tol of the last kept are passed over.
      int[] xy = project ();
      double[] start = null, last = pts[0];
      for (int k = 1; k < np; k++) {
        double[] p = pts[k];
        if (dist2 (p, last) <= tol * tol)
          continue;
        double[] mid = {(p[0] + last[0]) / 2, (p[1] + last[1]) / 2, (p[2] + last[2]) / 2};
        boolean in = false;
        for (int i = 0; i < n && !in; i++) {
          int j = (i + 1) % n;
          if (sd[i] == 0 && sd[j] == 0) {
            double[] e = diff (vertices[j], vertices[i]), m = diff (mid, vertices[i]);
            double u = Utils.dot (m, e) / Utils.dot (e, e);
            in = u > 0 && u < 1;
          }
        }
        if (!in)
          in = inside (mid, xy);
        if (in && start == null)
          start = last;
        if (!in && start != null) {
          addSeg (segs, start, last, tol);
          start = null;
        }
        last = p;
      }
      if (start != null)
        addSeg (segs, start, last, tol);
      return toArray (segs);
    }

    private static double dist (double[] plane, double[] v) {
      return Utils.dot (plane, v, 3) - plane[3];
    }

    // 0 for a signed distance s within tol of the plane, else the sign of s.
    private static int side (double s, double tol) {
      return s > tol ? 1 : (s < -tol ? -1 : 0);
    }

    private static double[] diff (double[] a, double[] b) {
      return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    private static double dist2 (double[] a, double[] b) {
      double[] d = diff (a, b);
      return Utils.dot (d, d);
    }

    private static void addSeg (Vector segs, double[] a, double[] b, double tol) {
      if (dist2 (a, b) > tol * tol)
        segs.addElement (new double[][] {a, b});
    }

    private static double[][][] toArray (Vector segs) {
      double[][][] out = new double[segs.size ()][][];
      segs.copyInto (out);
      return out;
    }

    // The two coordinates kept when the polygon is seen along the axis nearest its normal
    // (Newell's normal, sound for a non-convex outline).
    private int[] project () {
      double[] nrm = new double[3];
      for (int i = 0; i < nvert; i++) {
        double[] a = vertices[i], b = vertices[(i + 1) % nvert];
        for (int c = 0; c < 3; c++)
          nrm[c] += (a[(c + 1) % 3] - b[(c + 1) % 3]) * (a[(c + 2) % 3] + b[(c + 2) % 3]);
      }
      int ax = 0;
      for (int c = 1; c < 3; c++)
        if (Math.abs (nrm[c]) > Math.abs (nrm[ax]))
          ax = c;
      return new int[] {(ax + 1) % 3, (ax + 2) % 3};
    }

    // Even-odd test of p (lying in the polygon's plane) against the outline, in projection.
    private boolean inside (double[] p, int[] xy) {
      int x = xy[0], y = xy[1];
      boolean in = false;
      for (int i = 0, j = nvert - 1; i < nvert; j = i++) {
        double[] a = vertices[i], b = vertices[j];
        if ((a[y] > p[y]) != (b[y] > p[y])
            && p[x] < a[x] + (b[x] - a[x]) * (p[y] - a[y]) / (b[y] - a[y]))
          in = !in;
      }
      return in;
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
        s[i] = Utils.dot (plane, vertices[i], dim) - plane[dim];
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
