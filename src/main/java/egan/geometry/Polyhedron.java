package egan.geometry;

import egan.util.Utils;

import java.util.Vector;

//// A polyhedron: vertices, face planes and the vertices of each face.
  public class Polyhedron {
    public int NF, NV;
    public double[][] vertices;
    public double[][] faces;
    public int[][] face_vertices;
    public int[][] face_permutations;
    public boolean[] even_isometry;
    public double[][][] isometries;

    // The convex solid n.x <= d of planes[0..n-1], {nx, ny, nz, d} with unit normals. Each plane's
    // face is a big square in it, clipped by every other plane; only planes whose face keeps three
    // distinct vertices remain, as copies. Points within tolerance are one vertex. Face vertices go
    // counterclockwise seen from outside. NF = NV = 0 when the planes bound no solid (empty, flat
    // or unbounded). flag1, flag2: callers don't tell; the one caller passes false, false, taken
    // here as "no extras", so neither is read.
    public Polyhedron (double[][] planes, int n, double tolerance, boolean flag1, boolean flag2) {
      // Half-diagonal of the starting square: a solid reaching farther than this counts as
      // unbounded.
      double big = 1;
      for (int i = 0; i < n; i++)
        big = Math.max (big, Math.abs (planes[i][3]));
      big *= 1e4;
      Vector kept = new Vector (), gons = new Vector ();
      boolean bounded = true;
      for (int i = 0; i < n && bounded; i++) {
        double[] pl = planes[i];
        boolean repeat = false;
        for (int j = 0; j < i && !repeat; j++)
          repeat = Math.abs (planes[j][0] - pl[0]) <= tolerance
            && Math.abs (planes[j][1] - pl[1]) <= tolerance
            && Math.abs (planes[j][2] - pl[2]) <= tolerance
            && Math.abs (planes[j][3] - pl[3]) <= tolerance;
        if (repeat)
          continue;
        // u, v in the plane with u x v = n, so the square goes counterclockwise round n.
        double[] u = Math.abs (pl[0]) < 0.6 ? new double[] {1, 0, 0} : new double[] {0, 1, 0};
        u = Utils.cross (u, pl);
        Utils.normalise (u);
        double[] v = Utils.cross (pl, u);
        Vector gon = new Vector (); // of double[4]: the point, then the plane of the edge from it
        for (int k = 0; k < 4; k++) {
          double[] w = k % 2 == 0 ? u : v;
          double s = k < 2 ? big : -big;
          gon.addElement (new double[] {pl[3] * pl[0] + s * w[0], pl[3] * pl[1] + s * w[1],
                                        pl[3] * pl[2] + s * w[2], -1});
        }
        for (int j = 0; j < n && gon.size () > 0; j++)
          if (j != i)
            gon = clip (gon, planes[j], j, tolerance);
        if (gon.size () < 3)
          continue;
        for (int k = 0; k < gon.size (); k++)
          if (((double[]) gon.elementAt (k))[3] < 0)
            bounded = false; // an edge of the starting square survived
        kept.addElement (pl);
        gons.addElement (gon);
      }
      // One vertex for points within tolerance; repeats next to each other drop out of a face.
      Vector points = new Vector (), faceList = new Vector (), vertList = new Vector ();
      for (int f = 0; f < gons.size () && bounded; f++) {
        Vector gon = (Vector) gons.elementAt (f);
        int[] fv = new int[gon.size ()];
        int nv = 0;
        for (int k = 0; k < gon.size (); k++) {
          int id = pointNumber (points, (double[]) gon.elementAt (k), tolerance);
          if (nv == 0 || fv[nv-1] != id)
            fv[nv++] = id;
        }
        while (nv > 1 && fv[nv-1] == fv[0])
          nv--;
        if (nv < 3)
          continue;
        int[] fv2 = new int[nv];
        System.arraycopy (fv, 0, fv2, 0, nv);
        faceList.addElement (kept.elementAt (f));
        vertList.addElement (fv2);
      }
      if (!bounded || faceList.size () < 4) {
        NF = NV = 0;
        faces = vertices = new double[0][];
        face_vertices = new int[0][];
        return;
      }
      // Keeps only the points that some remaining face uses, renumbered.
      int[] number = new int[points.size ()];
      for (int f = 0; f < vertList.size (); f++) {
        int[] fv = (int[]) vertList.elementAt (f);
        for (int k = 0; k < fv.length; k++)
          number[fv[k]] = 1;
      }
      NV = 0;
      for (int p = 0; p < number.length; p++)
        number[p] = number[p] == 0 ? -1 : NV++;
      vertices = new double[NV][];
      for (int p = 0; p < number.length; p++)
        if (number[p] >= 0) {
          double[] q = (double[]) points.elementAt (p);
          vertices[number[p]] = new double[] {q[0], q[1], q[2]};
        }
      NF = faceList.size ();
      faces = new double[NF][];
      face_vertices = new int[NF][];
      for (int f = 0; f < NF; f++) {
        double[] pl = (double[]) faceList.elementAt (f);
        faces[f] = new double[] {pl[0], pl[1], pl[2], pl[3]};
        face_vertices[f] = (int[]) vertList.elementAt (f);
        for (int k = 0; k < face_vertices[f].length; k++)
          face_vertices[f][k] = number[face_vertices[f][k]];
      }
    }

    // The part of convex polygon gon (points {x, y, z, plane of the edge from it}) where
    // pl.x <= pl[3] + tol; the cut edge gets plane number j.
    private static Vector clip (Vector gon, double[] pl, int j, double tol) {
      int m = gon.size ();
      double[] s = new double[m];
      boolean out = false;
      for (int k = 0; k < m; k++) {
        s[k] = Utils.dot ((double[]) gon.elementAt (k), pl, 3) - pl[3];
        out |= s[k] > tol;
      }
      if (!out)
        return gon;
      Vector res = new Vector ();
      for (int k = 0; k < m; k++) {
        int k2 = (k + 1) % m;
        double[] a = (double[]) gon.elementAt (k), b = (double[]) gon.elementAt (k2);
        if (s[k] <= tol) {
          // A point on the plane followed by one outside starts the cut edge.
          res.addElement (s[k2] > tol && s[k] >= -tol ? new double[] {a[0], a[1], a[2], j} : a);
          if (s[k2] > tol && s[k] < -tol)
            res.addElement (cut (a, b, s[k], s[k2], j));
        }
        else if (s[k2] < -tol)
          res.addElement (cut (a, b, s[k], s[k2], a[3]));
      }
      return res;
    }

    // The point where edge a-b, at signed distances sa and sb, meets the plane.
    private static double[] cut (double[] a, double[] b, double sa, double sb, double edge) {
      double t = sa / (sa - sb);
      return new double[] {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]),
                           a[2] + t * (b[2] - a[2]), edge};
    }

    // The number of the first of points within tol of p (each coordinate), adding p if none is.
    private static int pointNumber (Vector points, double[] p, double tol) {
      for (int k = 0; k < points.size (); k++) {
        double[] q = (double[]) points.elementAt (k);
        if (Math.abs (q[0] - p[0]) <= tol && Math.abs (q[1] - p[1]) <= tol
            && Math.abs (q[2] - p[2]) <= tol)
          return k;
      }
      points.addElement (p);
      return points.size () - 1;
    }

    // ---- regular polyhedra (Solid) ----
    public static Polyhedron regularPolyhedron (int k) {
      return null;
    }

    // ---- uniform polyhedra (Wythoff) ----
    public static Polyhedron wythoffPolyhedron (int[][] symbol, boolean flag1, boolean flag2,
                                                boolean flag3) {
      return null;
    }

    // ---- shared ----
    // Face f as a Gon3D that shares this polyhedron's own vertex arrays.
    public Gon3D faceToGon3D (int f) {
      int[] fv = face_vertices[f];
      double[][] verts = new double[fv.length][];
      for (int i = 0; i < fv.length; i++)
        verts[i] = vertices[fv[i]];
      Gon3D gon = new Gon3D (verts, fv.length);
      gon.surfaceID = f;
      return gon;
    }

    // In place: each vertex v becomes scale*(R.v), each face plane's normal R.n and its d scale*d.
    public void transform (double[][] rotation, double scale) {
      for (int v = 0; v < NV; v++) {
        double[] p = vertices[v];
        Utils.transform (rotation, p);
        for (int c = 0; c < 3; c++)
          p[c] *= scale;
      }
      for (int f = 0; f < NF; f++) {
        Utils.transform (rotation, faces[f]);
        faces[f][3] *= scale;
      }
    }

    // ---- face intersections (Solid) ----
    public static Vector faceIntersections (Polyhedron[] polys, int minsize) {
      return null;
    }
  }
