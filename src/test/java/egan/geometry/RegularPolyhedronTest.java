/*
 * Checks regularPolyhedron for k = 0..4: vertex and face counts, unit vertices, unit face normals
 * with every vertex on or inside each plane, and counterclockwise face cycles. It then cuts a cube
 * against a rotated copy with faceIntersections. The resulting pieces are checked by their edge
 * IDs and by random points sampled on each face. A face row is {nx, ny, nz, d}, and a point is
 * inside that face's half-space when n·p < d; turn and outside are the two geometric tests.
 */
package egan.geometry;

import static org.junit.Assert.*;

import egan.util.Utils;
import java.util.Random;
import java.util.Vector;
import org.junit.Test;

public class RegularPolyhedronTest {
  // > 0: a, b, c go counterclockwise about n.
  static double turn(double[] a, double[] b, double[] c, double[] n) {
    double[] u = new double[3], v = new double[3];
    for (int i = 0; i < 3; i++) {
      u[i] = b[i] - a[i];
      v[i] = c[i] - b[i];
    }
    return Utils.dot(Utils.cross(u, v), n, 3);
  }

  // > 0 when p lies outside q.
  static double outside(Polyhedron q, double[] p) {
    // Gives the largest n·p - d over q's faces, never below -1; only its sign, and whether it is
    // zero, are used.
    double m = -1;
    for (double[] f : q.faces)
      m = Math.max(m, Utils.dot(f, p) - f[3]);
    return m;
  }

  @Test
  public void regularSolidsCountsAndOutwardCounterclockwiseFaces() {
    // Each row is {V, E, F}: tetrahedron, cube, octahedron, dodecahedron, icosahedron.
    int[][] vef = {{4, 6, 4}, {8, 12, 6}, {6, 12, 8}, {20, 30, 12}, {12, 30, 20}};
    for (int k = 0; k < 5; k++) {
      Polyhedron p = Polyhedron.regularPolyhedron(k);
      assertEquals(vef[k][0], p.NV);
      assertEquals(vef[k][2], p.NF);
      int sides = 0;
      for (double[] v : p.vertices)
        assertEquals(1, Utils.dot(v, v), 1e-12);
      for (int f = 0; f < p.NF; f++) {
        double[] n = p.faces[f];
        int[] fv = p.face_vertices[f];
        sides += fv.length;
        assertEquals(1, Utils.dot(n, n, 3), 1e-12);
        for (double[] v : p.vertices)
          assertTrue(Utils.dot(n, v) < n[3] + 1e-12);
        for (int i = 0; i < fv.length; i++) {
          assertEquals(n[3], Utils.dot(n, p.vertices[fv[i]]), 1e-12);
          // A bound of 0.1 rather than 0 also rules out three nearly collinear consecutive
          // vertices.
          assertTrue(turn(p.vertices[fv[i]], p.vertices[fv[(i + 1) % fv.length]],
              p.vertices[fv[(i + 2) % fv.length]], n) > 0.1);
        }
      }
      // Each edge bounds two faces, so the sides sum to 2E; for the cube, 6*4 = 24 = 2*12.
      assertEquals(2 * vef[k][1], sides);
    }
  }

  @Test
  public void piecesCoverFacesOutsideOtherSolidWithEdgesMarked() {
    Polyhedron p = Polyhedron.regularPolyhedron(1), q = Polyhedron.regularPolyhedron(1);
    double[][] m = new double[3][3];
    double[] axis = {1, 2, 3};
    Utils.normalise(axis);
    // Turns q by 0.7 radians about the normalised axis (1,2,3) with scale 1, so q's faces cut
    // through p's.
    Utils.setRotation(m, 0.7, axis, 1);
    q.transform(m, 1);
    Vector pieces = Polyhedron.faceIntersections(new Polyhedron[] {p, q}, 25);
    for (int i = 0; i < pieces.size(); i++) {
      Gon3D g = (Gon3D) pieces.elementAt(i);
      for (int e = 0; e < g.nvert; e++) {
        double[] a = g.vertices[e], b = g.vertices[(e + 1) % g.nvert],
            mid = {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2, (a[2] + b[2]) / 2};
        int id = g.edgeIDs[e], on = 0;
        for (double[] pf : p.faces)
          on += Math.abs(Utils.dot(pf, mid) - pf[3]) < 1e-9 ? 1 : 0;
        // A midpoint on two of p's planes lies along an edge of p, which is what ID 0 marks; every
        // other edge lies on exactly one of p's planes.
        assertEquals(id == 0 ? 2 : 1, on);  // id 0: on an edge of p
        if (id == 0x20000000) {  // soft cut: off q's surface
          assertTrue(outside(q, mid) > 1e-9);
        } else if (id != 0) {  // on face j of q
          // For a face of q, the low 16 bits give the face index and a bit of 0x18000000 is set;
          // the endpoints' outside values must sum to 0, as when both lie on q.
          assertTrue((id & 0x18000000) != 0 && (id & 0x20000000) == 0);
          double[] fj = q.faces[id & 0xffff];
          assertEquals(fj[3], Utils.dot(fj, mid), 1e-9);
          assertEquals(0, outside(q, a) + outside(q, b), 1e-9);
        }
      }
    }
    // Points of p: in one piece if outside q, else none.
    Random r = new Random(1);
    for (int f = 0; f < p.NF; f++)
      for (int t = 0; t < 200; t++) {
        // Random positive weights on a face's vertices, divided by their sum, give a point inside
        // that convex face.
        double[] x = new double[3];
        double sum = 0;
        for (int v : p.face_vertices[f]) {
          double w = r.nextDouble();
          sum += w;
          for (int c = 0; c < 3; c++)
            x[c] += w * p.vertices[v][c];
        }
        for (int c = 0; c < 3; c++)
          x[c] /= sum;
        int in = 0;
        for (int i = 0; i < pieces.size(); i++) {
          Gon3D g = (Gon3D) pieces.elementAt(i);
          // x is in a piece only if the piece came from face f and x is strictly left of each of
          // its edges about f's normal.
          boolean inside = g.surfaceID == f;
          for (int e = 0; e < g.nvert; e++)
            inside &= turn(g.vertices[e], g.vertices[(e + 1) % g.nvert], x, p.faces[f]) > 1e-12;
          in += inside ? 1 : 0;
        }
        // Exactly one piece covers x when x is outside q, and none covers it otherwise.
        assertEquals(outside(q, x) > 0 ? 1 : 0, in);
      }
  }
}
