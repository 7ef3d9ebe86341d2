/*
 * Builds wythoffPolyhedron from four-row symbols. The first three rows are fractions {numerator,
 * denominator}; in the last row, the first entry matches the bar position in the comments (0
 * before all three, 1 after the first, 2 after two) and the second is the group order. The tests
 * check vertex and distinct-face counts, the number of faces through the centre, and unit
 * vertices. They check the isometry list: identity first, half of it even. Faces must be outward,
 * counterclockwise and regular, and each even isometry must carry every face onto the face its
 * permutation names.
 */
package egan.geometry;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

public class WythoffPolyhedronTest {
  static final int[][] CO = {{1, 2}, {1, 3}, {1, 4}, {1, 48}};     // 2 | 3 4
  static final int[][] SNUB = {{1, 2}, {1, 3}, {1, 4}, {0, 48}};   // | 2 3 4
  static final int[][] HEMI = {{3, 4}, {1, 4}, {1, 3}, {2, 48}};   // 4/3 4 | 3
  static final int[][] STAR = {{1, 5}, {1, 2}, {2, 5}, {1, 120}};  // 5 | 2 5/2

  static Polyhedron p(int[][] s) {
    return Polyhedron.wythoffPolyhedron(s, true, false, true);
  }

  /**
   * Faces are compared by their sorted vertex sets, so a repeated face counts once whatever its
   * cycle order or starting vertex.
   */
  static int distinctFaces(Polyhedron p) {
    HashSet<String> set = new HashSet<String>();
    for (int[] f : p.face_vertices) {
      int[] s = f.clone();
      Arrays.sort(s);
      set.add(Arrays.toString(s));
    }
    return set.size();
  }

  static double[] sub(double[] a, double[] b) {
    return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
  }

  /**
   * An L1 distance, used only to test for near-zero.
   */
  static double dist(double[] a, double[] b) {
    double[] d = sub(a, b);
    return Math.abs(d[0]) + Math.abs(d[1]) + Math.abs(d[2]);
  }

  @Test
  public void countsRadiusAndGroup() {
    // symbol, V, distinct faces, hemi faces (d = 0)
    Object[][] cases = {{CO, 12, 14, 0}, {SNUB, 24, 38, 0}, {HEMI, 12, 10, 8},
                        {STAR, 12, 12, 0}, {new int[][] {{1, 3}, {1, 2}, {1, 4}, {1, 48}}, 8, 6, 0}};
    for (Object[] c : cases) {
      int[][] s = (int[][])c[0];
      Polyhedron p = p(s);
      assertEquals(c[1], p.NV);
      assertEquals(c[2], distinctFaces(p));
      int hemi = 0, even = 0;
      // A plane offset of exactly 0 marks a face through the centre; of the symbols here, only 4/3
      // 4 | 3 has any, 8 of them.
      for (double[] f : p.faces)
        if (f[3] == 0) hemi++;
      assertEquals(c[3], hemi);
      for (double[] v : p.vertices)
        assertEquals(1, Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]), 1e-12);
      // The group order comes from the last row, e.g. 48; isometries[0] must be exactly the
      // identity.
      assertEquals(s[3][1], p.isometries.length);
      for (int r = 0; r < 3; r++)
        assertArrayEquals(new double[] {r == 0 ? 1 : 0, r == 1 ? 1 : 0, r == 2 ? 1 : 0},
                          p.isometries[0][r], 0);
      for (boolean b : p.even_isometry)
        if (b) even++;
      // Half the isometries are even, e.g. 24 of 48, and the identity is one of them.
      assertEquals(s[3][1] / 2, even);
      assertTrue(p.even_isometry[0]);
    }
  }

  // Outward, counterclockwise, regular faces; a pentagram in the order its edges join.
  @Test
  public void facesCounterclockwiseAndStarsInEdgeOrder() {
    for (int[][] s : new int[][][] {SNUB, HEMI, STAR}) {
      Polyhedron p = p(s);
      double edge = -1;
      for (int f = 0; f < p.NF; f++) {
        int[] fv = p.face_vertices[f];
        double[] pl = p.faces[f];
        assertTrue(pl[3] >= 0 && fv.length >= 3);
        for (int j = 0; j < fv.length; j++) {
          double[] a = p.vertices[fv[j]], b = p.vertices[fv[(j + 1) % fv.length]];
          assertEquals(pl[3], a[0]*pl[0] + a[1]*pl[1] + a[2]*pl[2], 1e-12);
          // x is the point d·n on the plane; u and w run from x to a and b, so a positive (u x
          // w)·n means a counts counterclockwise before b about the face's centre, which holds for
          // pentagram faces too.
          double[] c = sub(b, a), x = {pl[3]*pl[0], pl[3]*pl[1], pl[3]*pl[2]};
          double[] u = sub(a, x), w = sub(b, x);
          double[] n = {u[1]*w[2] - u[2]*w[1], u[2]*w[0] - u[0]*w[2], u[0]*w[1] - u[1]*w[0]};
          assertTrue(n[0]*pl[0] + n[1]*pl[1] + n[2]*pl[2] > 0);
          double len = Math.sqrt(c[0]*c[0] + c[1]*c[1] + c[2]*c[2]);
          // The first edge's length sets the reference, so all edges of all faces must be equal.
          if (edge < 0) edge = len;
          assertEquals(edge, len, 1e-12);
          if (s == STAR) // 144 degrees round the centre from one vertex to the next
            assertEquals(Math.cos(0.8 * Math.PI),
                (u[0]*w[0] + u[1]*w[1] + u[2]*w[2]) / (u[0]*u[0] + u[1]*u[1] + u[2]*u[2]), 1e-12);
        }
      }
    }
  }

  // isometries[i] transposed carries face s, plane and vertex cycle, onto face perm[i][s].
  @Test
  public void rotationsCarryFacesOntoPermutedFaces() {
    for (int[][] s : new int[][][] {SNUB, HEMI, STAR}) {
      Polyhedron p = p(s);
      for (int i = 0; i < p.isometries.length; i++) {
        int[] perm = p.face_permutations[i];
        boolean[] hit = new boolean[p.NF];
        for (int f = 0; f < p.NF; f++) {
          // No face is hit twice, so each row of face_permutations is a permutation.
          assertFalse(hit[perm[f]]);
          hit[perm[f]] = true;
          if (i == 0)
            assertEquals(f, perm[f]);
          if (!p.even_isometry[i])
            continue;
          double[][] m = p.isometries[i];
          double[] pl = p.faces[f], q = p.faces[perm[f]];
          for (int r = 0; r < 3; r++)
            assertEquals(q[r], m[0][r]*pl[0] + m[1][r]*pl[1] + m[2][r]*pl[2], 1e-9);
          assertEquals(q[3], pl[3], 1e-9);
          int[] fv = p.face_vertices[f], gv = p.face_vertices[perm[f]];
          double[][] img = new double[fv.length][3];
          for (int j = 0; j < fv.length; j++)
            for (int r = 0; r < 3; r++)
              for (int c = 0; c < 3; c++)
                img[j][r] += m[c][r] * p.vertices[fv[j]][c];
          // Finds where the image of the first vertex lands in the target cycle; if none matches,
          // k runs past the end and the index exception fails the test.
          int k = 0;
          while (dist(p.vertices[gv[k]], img[0]) > 1e-9)
            k++;
          // The remaining images must follow in the same cyclic order, so the turn keeps each
          // face's orientation.
          for (int j = 0; j < fv.length; j++)
            assertEquals(0, dist(p.vertices[gv[(k + j) % gv.length]], img[j]), 1e-9);
        }
      }
    }
  }
}
