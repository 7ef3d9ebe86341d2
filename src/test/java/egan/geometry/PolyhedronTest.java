package egan.geometry;

import static org.junit.Assert.*;

import org.junit.Test;

public class PolyhedronTest {
  static final double R = Math.sqrt(0.5);
  static final double[][] CUBE = {
    {1, 0, 0, 1}, {-1, 0, 0, 1}, {0, 1, 0, 1}, {0, -1, 0, 1}, {0, 0, 1, 1}, {0, 0, -1, 1}};

  static Polyhedron solid(double[]... extra) {
    double[][] planes = new double[6 + extra.length][];
    System.arraycopy(CUBE, 0, planes, 0, 6);
    System.arraycopy(extra, 0, planes, 6, extra.length);
    return new Polyhedron(planes, planes.length, 1e-6, false, false);
  }

  // The cube's corners and square faces, counterclockwise seen from outside, however many planes
  // that bound no face are added: far off, touching an edge, or a repeat.
  @Test
  public void cubeWithRedundantPlanes() {
    Polyhedron[] ps = {solid(), solid(new double[] {0, 0, 1, 3}, new double[] {R, R, 0, 2 * R},
                                      new double[] {0, 1, 0, 1})};
    for (Polyhedron p : ps) {
      assertEquals(8, p.NV);
      assertEquals(6, p.NF);
      for (int f = 0; f < 6; f++) {
        assertArrayEquals(CUBE[f], p.faces[f], 1e-12);
        int[] fv = p.face_vertices[f];
        assertEquals(4, fv.length);
        for (int k = 0; k < 4; k++) {
          double[] a = p.vertices[fv[k]], b = p.vertices[fv[(k + 1) % 4]],
              c = p.vertices[fv[(k + 2) % 4]];
          for (int i = 0; i < 3; i++)
            assertEquals(1, Math.abs(a[i]), 1e-9);
          // (b - a) x (c - b) along the outward normal
          double[] u = {b[0] - a[0], b[1] - a[1], b[2] - a[2]}, v = {c[0] - b[0], c[1] - b[1], c[2] - b[2]};
          double turn = (u[1] * v[2] - u[2] * v[1]) * CUBE[f][0] + (u[2] * v[0] - u[0] * v[2]) * CUBE[f][1]
              + (u[0] * v[1] - u[1] * v[0]) * CUBE[f][2];
          assertEquals(4, turn, 1e-9);
        }
      }
    }
  }

  // Empty, flat, or unbounded (only five of the cube's planes): no solid.
  @Test
  public void noSolid() {
    Polyhedron[] ps = {solid(new double[] {-1, 0, 0, -2}), solid(new double[] {-1, 0, 0, -1}),
                       new Polyhedron(CUBE, 5, 1e-6, false, false)};
    for (Polyhedron p : ps)
      assertTrue(p.NF == 0 || p.NV == 0);
  }
}
