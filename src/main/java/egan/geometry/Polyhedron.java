package egan.geometry;

import egan.util.Utils;

import java.util.Hashtable;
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
    // face is a big square in it, cut by every other plane (BSPsplit), keeping the inner part;
    // only planes whose face keeps three distinct vertices remain, as copies. Points within
    // tolerance are one vertex. Face vertices go counterclockwise seen from outside. NF = NV = 0
    // when the planes bound no solid (empty, flat or unbounded). flag1, flag2: callers don't tell;
    // the one caller passes false, false, taken here as "no extras", so neither is read.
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
        // The edges of the square have id -1; each cut edge gets the number of its plane.
        double[][] square = new double[4][];
        for (int k = 0; k < 4; k++) {
          double[] w = k % 2 == 0 ? u : v;
          double s = k < 2 ? big : -big;
          square[k] = new double[] {pl[3] * pl[0] + s * w[0], pl[3] * pl[1] + s * w[1],
                                    pl[3] * pl[2] + s * w[2]};
        }
        Gon3D gon = new Gon3D (square, 4);
        for (int k = 0; k < 4; k++)
          gon.edgeIDs[k] = -1;
        for (int j = 0; j < n && gon != null; j++)
          if (j != i)
            gon = insidePart (gon, planes[j], j, tolerance);
        if (gon == null || gon.nvert < 3)
          continue;
        for (int k = 0; k < gon.nvert; k++)
          if (gon.edgeIDs[k] < 0)
            bounded = false; // an edge of the starting square survived
        kept.addElement (pl);
        gons.addElement (gon);
      }
      // One vertex for points within tolerance; repeats next to each other drop out of a face.
      PointManager merged = new PointManager (3, tolerance);
      Vector points = new Vector (), faceList = new Vector (), vertList = new Vector ();
      for (int f = 0; f < gons.size () && bounded; f++) {
        Gon3D gon = (Gon3D) gons.elementAt (f);
        int[] fv = new int[gon.nvert];
        int nv = 0;
        for (int k = 0; k < gon.nvert; k++) {
          PointManager.Point entry = merged.findOrAdd (gon.vertices[k], points.size ());
          if (entry.pt == gon.vertices[k])
            points.addElement (entry.pt);
          int id = entry.id;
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
      Polyhedron p = new Polyhedron ();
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
    // symbol: three {num, den}, corner k of a spherical triangle having the angle pi*num/den, then
    // {bar, order of the group}; bar 0 is "| p q r" (snub), 1 "p | q r", 2 "p q | r", 3 "p q r |".
    // Vertices: the orbit of the Wythoff point (under the rotations alone for a snub), circumradius
    // 1. Faces: the polygons round the corners, and the snub triangle, with their images under the
    // rotations; outward normals (d >= 0), vertices counterclockwise, in edge order for stars.
    // isometries: the group made by the reflections in the triangle's sides, the identity first.
    // face_permutations[i][s] is the face that isometries[i] transposed carries face s onto; for
    // the reflections, which Wythoff never reads, it is the identity. Callers don't tell what the
    // three flags mean; they are not used.
    public static Polyhedron wythoffPolyhedron (int[][] symbol, boolean flag1, boolean flag2,
                                                boolean flag3) {
      // the triangle's angles and its corners, counterclockwise seen from outside; mir[k] is the
      // unit normal of the side opposite corner k, pointing into the triangle, and refl[k] the
      // reflection in that side
      double[] ang = new double[3];
      for (int k = 0; k < 3; k++)
        ang[k] = Math.PI * symbol[k][0] / symbol[k][1];
      SphericalTriangle triangle = new SphericalTriangle (symbol);
      double[][] corner = triangle.corners;
      double[][] mir = new double[3][];
      double[][][] refl = new double[3][][];
      for (int k = 0; k < 3; k++) {
        mir[k] = triangle.sideNormal (k);
        refl[k] = SphericalTriangle.reflection (mir[k]);
      }
      // rot[k]: the rotation about corner k by twice its angle; rot[0].rot[1].rot[2] = 1
      double[][][] rot = new double[3][][];
      for (int k = 0; k < 3; k++)
        rot[k] = SphericalTriangle.multiply (refl[(k+1)%3], refl[(k+2)%3]);

      // the group made by the reflections in the triangle's sides, the identity first
      Polyhedron poly = new Polyhedron ();
      int order = symbol[3][1];
      SphericalTriangle[] tiles = triangle.tiling (order);
      double[][][] group = poly.isometries = new double[order][][];
      boolean[] even = poly.even_isometry = new boolean[order];
      for (int g = 0; g < order; g++) {
        group[g] = tiles[g].isometry;
        even[g] = Utils.dot (Utils.cross (group[g][0], group[g][1]), group[g][2]) > 0;
      }

      // the Wythoff point
      int bar = symbol[3][0];
      double[] gen = new double[3];
      for (int c = 0; c < 3; c++) {
        if (bar == 1)       // at corner 0
          gen[c] = corner[0][c];
        else if (bar == 2)  // on side 01, at one distance from sides 02 and 12
          gen[c] = Utils.dot (mir[1], corner[1]) * corner[0][c]
                   + Utils.dot (mir[0], corner[0]) * corner[1][c];
        else if (bar == 3)  // at one distance from all three sides
          gen[c] = Utils.cross (mir[1], mir[2])[c] + Utils.cross (mir[2], mir[0])[c]
                   + Utils.cross (mir[0], mir[1])[c];
      }
      if (bar == 3 && Utils.dot (gen, mir[0]) < 0)
        for (int c = 0; c < 3; c++)
          gen[c] = -gen[c];
      if (bar == 0)
        gen = snubPoint (corner, ang);
      Utils.normalise (gen);

      // vertices: the orbit of the Wythoff point (rotations only for a snub)
      double[][] verts = new double[order][];
      int nv = 0;
      // vertex numbers of points; every point looked up later is one of the vertices
      PointManager vertexOf = new PointManager (3, 1e-6);
      for (int g = 0; g < order; g++)
        if (bar != 0 || even[g]) {
          double[] p = new double[3];
          Utils.transform (group[g], gen, p);
          if (vertexOf.findOrAdd (p, nv).id == nv)
            verts[nv++] = p;
        }
      // vt[g][v]: the vertex that group[g] transposed carries vertex v onto, for the rotations
      int[][] vt = new int[order][];
      for (int g = 0; g < order; g++)
        if (even[g]) {
          vt[g] = new int[nv];
          for (int v = 0; v < nv; v++)
            vt[g][v] = vertexOf.findOrAdd (mulT (group[g], verts[v]), -1).id;
        }

      // base faces: round each corner the point does not sit on, and the snub triangle
      Vector base = new Vector ();
      for (int k = 0; k < 3; k++) {
        if (bar == 1 && k == 0)
          continue;
        double[][] s1 = refl[(k+1)%3], s2 = refl[(k+2)%3];
        // on a side through the corner (or a snub), the face is the orbit under rot[k]; else the
        // point and its mirror images alternate round the corner
        boolean turn = bar == 0 || Math.abs (Utils.dot (mir[(k+1)%3], gen)) < 1e-9
                       || Math.abs (Utils.dot (mir[(k+2)%3], gen)) < 1e-9;
        int len = (turn ? 1 : 2) * symbol[k][1];
        int[] cycle = new int[len];
        double[][] m = group[0];
        for (int j = 0; j < len; j++) {
          double[] p = new double[3];
          Utils.transform (m, gen, p);
          cycle[j] = vertexOf.findOrAdd (p, -1).id;
          m = SphericalTriangle.multiply (m, turn ? rot[k] : (j % 2 == 0 ? s1 : s2));
        }
        base.addElement (cycle);
      }
      if (bar == 0) {
        double[] p1 = new double[3], p2 = new double[3];
        Utils.transform (rot[0], gen, p1);
        Utils.transform (SphericalTriangle.multiply (rot[0], rot[1]), gen, p2);
        base.addElement (new int[] {0, vertexOf.findOrAdd (p1, -1).id,
                                   vertexOf.findOrAdd (p2, -1).id});
      }

      // faces: each base face, oriented, and its images under the rotations, each once
      Vector fv = new Vector (), planes = new Vector ();
      Hashtable keys = new Hashtable ();
      for (int b = 0; b < base.size (); b++) {
        int[] cycle = (int[])base.elementAt (b);
        int len = cycle.length;
        // area vector; a face with no area (a digon) is left out
        double[] area = new double[3];
        for (int j = 0; j < len; j++) {
          double[] x = Utils.cross (verts[cycle[j]], verts[cycle[(j+1)%len]]);
          for (int c = 0; c < 3; c++)
            area[c] += x[c];
        }
        if (Utils.dot (area, area) < 1e-12)
          continue;
        double[] plane = new double[4];
        System.arraycopy (area, 0, plane, 0, 3);
        Utils.normalise (plane);
        plane[3] = Utils.dot (plane, verts[cycle[0]], 3);
        if (Math.abs (plane[3]) < 1e-9)
          plane[3] = 0;
        if (plane[3] < 0) {
          // outward normal, vertices reversed to stay counterclockwise round it
          for (int c = 0; c < 4; c++)
            plane[c] = -plane[c];
          for (int j = 0; j < len / 2; j++) {
            int t = cycle[j];
            cycle[j] = cycle[len-1-j];
            cycle[len-1-j] = t;
          }
        }
        for (int g = 0; g < order; g++)
          if (even[g]) {
            int[] image = new int[len];
            for (int j = 0; j < len; j++)
              image[j] = vt[g][cycle[j]];
            String key = faceKey (image);
            if (keys.get (key) == null) {
              keys.put (key, new Integer (fv.size ()));
              double[] p = mulT (group[g], plane);
              p = new double[] {p[0], p[1], p[2], plane[3]};
              fv.addElement (image);
              planes.addElement (p);
            }
          }
      }
      int nf = fv.size ();
      poly.NF = nf;
      poly.NV = nv;
      poly.vertices = new double[nv][];
      System.arraycopy (verts, 0, poly.vertices, 0, nv);
      poly.faces = new double[nf][];
      poly.face_vertices = new int[nf][];
      planes.copyInto (poly.faces);
      fv.copyInto (poly.face_vertices);

      poly.face_permutations = new int[order][nf];
      for (int g = 0; g < order; g++)
        for (int s = 0; s < nf; s++) {
          if (!even[g]) {
            poly.face_permutations[g][s] = s;
            continue;
          }
          int[] cycle = poly.face_vertices[s];
          int[] image = new int[cycle.length];
          for (int j = 0; j < cycle.length; j++)
            image[j] = vt[g][cycle[j]];
          poly.face_permutations[g][s] = ((Integer)keys.get (faceKey (image))).intValue ();
        }
      return poly;
    }

    private Polyhedron () {
    }

    // The Wythoff point of a snub: a point in the triangle whose images under the rotations about
    // the three corners lie at one distance from it. The squared distance for corner k is
    // 4 (1 - (p.c_k)^2) sin^2(angle k); Newton's method on the weights w0, w1 of
    // p = w0 c0 + w1 c1 + c2, from the triangle's middle.
    private static double[] snubPoint (double[][] corner, double[] ang) {
      double[] w = {1, 1};
      for (int it = 0; it < 100; it++) {
        double[] f = snubError (corner, ang, w[0], w[1]);
        if (Math.abs (f[0]) + Math.abs (f[1]) < 1e-15)
          break;
        double h = 1e-7;
        double[] f0 = snubError (corner, ang, w[0] + h, w[1]);
        double[] f1 = snubError (corner, ang, w[0], w[1] + h);
        double a = (f0[0] - f[0]) / h, b = (f1[0] - f[0]) / h;
        double c = (f0[1] - f[1]) / h, d = (f1[1] - f[1]) / h;
        double det = a * d - b * c;
        w[0] -= (d * f[0] - b * f[1]) / det;
        w[1] -= (a * f[1] - c * f[0]) / det;
      }
      return snubWeighted (corner, w[0], w[1]);
    }

    private static double[] snubWeighted (double[][] corner, double w0, double w1) {
      double[] p = new double[3];
      for (int c = 0; c < 3; c++)
        p[c] = w0 * corner[0][c] + w1 * corner[1][c] + corner[2][c];
      Utils.normalise (p);
      return p;
    }

    private static double[] snubError (double[][] corner, double[] ang, double w0, double w1) {
      double[] p = snubWeighted (corner, w0, w1);
      double[] d = new double[3];
      for (int k = 0; k < 3; k++) {
        double x = Utils.dot (p, corner[k]), s = Math.sin (ang[k]);
        d[k] = (1 - x * x) * s * s;
      }
      return new double[] {d[0] - d[1], d[1] - d[2]};
    }

    // m transposed times v[0..2], a new array
    private static double[] mulT (double[][] m, double[] v) {
      double[] out = new double[3];
      for (int r = 0; r < 3; r++)
        for (int c = 0; c < 3; c++)
          out[r] += m[c][r] * v[c];
      return out;
    }

    // A face's vertex cycle as text, started at its least rotation, so that the same oriented
    // polygon always gives the same key.
    private static String faceKey (int[] cycle) {
      int len = cycle.length, best = 0;
      for (int s = 1; s < len; s++)
        for (int j = 0; j < len; j++) {
          int d = cycle[(s+j)%len] - cycle[(best+j)%len];
          if (d != 0) {
            if (d < 0)
              best = s;
            break;
          }
        }
      StringBuffer key = new StringBuffer ();
      for (int j = 0; j < len; j++)
        key.append (cycle[(best+j)%len]).append (',');
      return key.toString ();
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
          inner = insidePart (inner, q.faces[j], ON_SECOND | j, TOL);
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
    // A gon lying in the plane counts as inside (for Solid, on the surface that polys[1] draws).
    private static Gon3D insidePart (Gon3D gon, double[] plane, int id, double tol) {
      Vector in = new Vector (1), out = new Vector (1);
      gon.BSPsplit (plane, id, null, tol, null, in, in, out);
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
