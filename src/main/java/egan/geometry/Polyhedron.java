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

    public Polyhedron (double[][] planes, int n, double tolerance, boolean flag1, boolean flag2) {
    }

    // ---- regular polyhedra (Solid) ----
    // k = 0 tetrahedron, 1 cube, 2 octahedron, 3 dodecahedron, 4 icosahedron (Solid names none;
    // this is the plainest order). Centred on the origin, circumradius 1; each face's outward
    // normal points at a vertex of the dual solid.
    public static Polyhedron regularPolyhedron (int k) {
      double g = (1 + Math.sqrt (5)) / 2;
      double[][] tetra = {{1, 1, 1}, {1, -1, -1}, {-1, 1, -1}, {-1, -1, 1}};
      double[][] antiTetra = {{-1, -1, -1}, {-1, 1, 1}, {1, -1, 1}, {1, 1, -1}};
      double[][] cube = regularPoints (new double[][] {{1, 1, 1}});
      double[][] octa = regularPoints (new double[][] {{1, 0, 0}});
      double[][] dodeca = regularPoints (new double[][] {{1, 1, 1}, {0, g, 1 / g}});
      double[][] icosa = regularPoints (new double[][] {{0, 1, g}});
      double[][][] solids = {tetra, cube, octa, dodeca, icosa};
      double[][][] duals = {antiTetra, octa, cube, icosa, dodeca};
      // No planes make no solid (NF = NV = 0); the fields are filled in here.
      Polyhedron p = new Polyhedron (new double[0][], 0, 0, false, false);
      p.NV = solids[k].length;
      p.vertices = new double[p.NV][];
      for (int v = 0; v < p.NV; v++)
        p.vertices[v] = regularUnit (solids[k][v]);
      p.NF = duals[k].length;
      p.faces = new double[p.NF][];
      p.face_vertices = new int[p.NF][];
      for (int f = 0; f < p.NF; f++)
        p.regularFace (f, regularUnit (duals[k][f]));
      return p;
    }

    // Every cyclic shift of each of gens, with every choice of signs of its nonzero entries.
    private static double[][] regularPoints (double[][] gens) {
      Vector pts = new Vector ();
      for (int i = 0; i < gens.length; i++)
        for (int shift = 0; shift < 3; shift++)
          for (int signs = 0; signs < 8; signs++) {
            double[] p = new double[3];
            boolean fresh = true;
            for (int c = 0; c < 3; c++) {
              p[c] = gens[i][(c + shift) % 3];
              if ((signs >> c & 1) != 0) {
                fresh &= p[c] != 0;
                p[c] = -p[c];
              }
            }
            for (int j = 0; j < pts.size () && fresh; j++) {
              double[] q = (double[])pts.elementAt (j);
              fresh = p[0] != q[0] || p[1] != q[1] || p[2] != q[2];
            }
            if (fresh)
              pts.addElement (p);
          }
      double[][] out = new double[pts.size ()][];
      pts.copyInto (out);
      return out;
    }

    private static double[] regularUnit (double[] v) {
      double[] u = {v[0], v[1], v[2]};
      Utils.normalise (u);
      return u;
    }

    // Face f has unit outward normal n: the vertices farthest along n, in counterclockwise order
    // about n.
    private void regularFace (int f, double[] n) {
      double d = -1;
      for (int v = 0; v < NV; v++)
        d = Math.max (d, Utils.dot (n, vertices[v]));
      faces[f] = new double[] {n[0], n[1], n[2], d};
      int[] fv = new int[NV];
      double[] angle = new double[NV];
      double[] u = null, w = null;
      int m = 0;
      for (int v = 0; v < NV; v++) {
        double[] p = vertices[v];
        if (Utils.dot (n, p) < d - 1e-9)
          continue;
        if (u == null) {
          u = new double[3];
          for (int c = 0; c < 3; c++)
            u[c] = p[c] - d * n[c];
          w = Utils.cross (n, u);
        }
        fv[m] = v;
        angle[m++] = Math.atan2 (Utils.dot (w, p), Utils.dot (u, p));
      }
      // u, n x u, n are right-handed, so rising angle is counterclockwise about n.
      for (int i = 1; i < m; i++)
        for (int j = i; j > 0 && angle[j - 1] > angle[j]; j--) {
          double a = angle[j]; angle[j] = angle[j - 1]; angle[j - 1] = a;
          int t = fv[j]; fv[j] = fv[j - 1]; fv[j - 1] = t;
        }
      face_vertices[f] = new int[m];
      System.arraycopy (fv, 0, face_vertices[f], 0, m);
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
    // The pieces of the faces of polys[0] outside polys[1], each convex, surfaceID its face in
    // polys[0]. Edge ids: ON_SECOND | j for an edge on face j of polys[1] with the piece outside
    // it, SOFT_CUT for a cut lying on neither solid's surface, 0 for an edge of the face itself.
    // Each face's part inside polys[1] is found first; the rest is cut along that part's edges
    // in turn, so each piece lies wholly outside one face plane of polys[1] and meets that face.
    // minsize: the returned Vector's initial capacity (Solid appends more pieces to it); callers
    // don't tell, this is the plainest reading.
    public static Vector faceIntersections (Polyhedron[] polys, int minsize) {
      Vector pieces = new Vector (minsize);
      Polyhedron q = polys[1];
      for (int f = 0; f < polys[0].NF; f++) {
        Gon3D face = polys[0].faceToGon3D (f);
        Gon3D inner = face;
        for (int j = 0; j < q.NF && inner != null; j++)
          inner = insidePart (inner, q.faces[j], ON_SECOND | j);
        if (inner == null) {
          pieces.addElement (face);
          continue;
        }
        // Planes facing the viewer (normal z > 0) first: their pieces, which Solid draws after
        // polys[1], then take every part of the face not behind polys[1], so no outline of
        // polys[1] shows through the face.
        Gon3D rest = face;
        for (int pass = 0; pass < 2; pass++)
          for (int i = 0; i < inner.nvert && rest != null; i++) {
            int id = inner.edgeIDs[i];
            if ((id & ON_SECOND) == 0 || (q.faces[id & 0xffff][2] > 0) != (pass == 0))
              continue;
            Vector out = new Vector (1), in = new Vector (1);
            rest.BSPsplit (q.faces[id & 0xffff], CUT_MARK, null, TOL, null, in, in, out);
            if (out.size () > 0)
              pieces.addElement (withCrease ((Gon3D)out.elementAt (0), inner.vertices[i],
                                             inner.vertices[(i + 1) % inner.nvert], id));
            rest = (in.size () > 0) ? (Gon3D)in.elementAt (0) : null;
            if (rest != null)
              for (int e = 0; e < rest.nvert; e++)
                if (rest.edgeIDs[e] == CUT_MARK)
                  rest.edgeIDs[e] = SOFT_CUT;
          }
        // What is left is the face's part inside polys[1], hidden by it.
      }
      return pieces;
    }

    private static final int ON_SECOND = 0x08000000, SOFT_CUT = 0x20000000;
    // Marks the newest cut until it is relabelled.
    private static final int CUT_MARK = 0x40000000;
    private static final double TOL = 1e-9;

    // The part of gon on the inner side of plane, or null when none is; the cut edge gets id.
    // A gon lying in the plane counts as inside (on the surface that polys[1] draws).
    private static Gon3D insidePart (Gon3D gon, double[] plane, int id) {
      Vector in = new Vector (1), out = new Vector (1);
      gon.BSPsplit (plane, id, null, TOL, null, in, in, out);
      return (in.size () > 0) ? (Gon3D)in.elementAt (0) : null;
    }

    // Piece's edge marked CUT_MARK runs along the line of the inner part's edge a-b: that stretch
    // becomes id (a crease), the stretches beyond it SOFT_CUT.
    private static Gon3D withCrease (Gon3D piece, double[] a, double[] b, int id) {
      int n = piece.nvert;
      double[][] vs = new double[n + 2][];
      int[] ids = new int[n + 2];
      int m = 0;
      for (int i = 0; i < n; i++) {
        vs[m] = piece.vertices[i];
        ids[m++] = piece.edgeIDs[i];
        if (piece.edgeIDs[i] != CUT_MARK)
          continue;
        double[] u = piece.vertices[i], w = piece.vertices[(i + 1) % n];
        double[] dir = new double[3];
        for (int c = 0; c < 3; c++)
          dir[c] = w[c] - u[c];
        // p is the crease end nearer u.
        double ta = Utils.dot (dir, a) - Utils.dot (dir, u);
        double tb = Utils.dot (dir, b) - Utils.dot (dir, u);
        double[] p = (ta < tb) ? a : b, r = (ta < tb) ? b : a;
        if (distance (u, p) > TOL) {
          ids[m - 1] = SOFT_CUT;
          vs[m++] = p;
        }
        ids[m - 1] = id;
        if (distance (r, w) > TOL) {
          vs[m] = r;
          ids[m++] = SOFT_CUT;
        }
      }
      Gon3D gon = new Gon3D (new double[m][], m);
      System.arraycopy (vs, 0, gon.vertices, 0, m);
      System.arraycopy (ids, 0, gon.edgeIDs, 0, m);
      gon.surfaceID = piece.surfaceID;
      gon.flags = piece.flags;
      return gon;
    }

    private static double distance (double[] a, double[] b) {
      double[] d = {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
      return Math.sqrt (Utils.dot (d, d));
    }
  }
