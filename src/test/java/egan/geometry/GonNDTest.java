package egan.geometry;

import static org.junit.Assert.*;
import org.junit.Test;

public class GonNDTest {
  static GonND gon(double[][] xy) {
    double[][] v = new double[xy.length][];
    for (int i = 0; i < v.length; i++) v[i] = new double[] {xy[i][0], xy[i][1], 0};
    return new Gon3D(v, v.length);
  }
  static final GonND SQ = gon(new double[][] {{0,0},{1,0},{1,1},{0,1}});
  static final double R = Math.sqrt(.5);

  // segs must be the segments {x0,y0,x1,y1} in the plane z=0, in any order, either way round
  static void check(double[][][] segs, double[][] want) {
    assertEquals(want.length, segs.length);
    for (double[] w : want) {
      boolean found = false;
      for (double[][] s : segs)
        for (int f = 0; f < 2; f++)
          found |= near(s[f], w[0], w[1]) && near(s[1 - f], w[2], w[3]);
      assertTrue(found);
    }
  }
  static boolean near(double[] p, double x, double y) {
    return Math.abs(p[0] - x) + Math.abs(p[1] - y) + Math.abs(p[2]) < 1e-9;
  }

  @Test
  public void splitLinksCodes() {
    int[] buf = new int[120];
    assertEquals(2, SQ.splitLinks(new double[] {1, 0, 0, .5}, 1e-8, null, buf, null, null, null));
    assertEquals(1, SQ.splitLinks(new double[] {1, 0, 0, 0}, 1e-8, null, buf, null, null, null));
    assertEquals(-1, SQ.splitLinks(new double[] {0, 1, 0, 1}, 1e-8, null, buf, null, null, null));
    assertEquals(0, SQ.splitLinks(new double[] {0, 0, 1, 0}, 1e-8, null, buf, null, null, null));
  }

  @Test
  public void splitSegsConvex() {
    check(SQ.splitSegs(new double[] {1, 0, 0, .5}, 1e-8, null, true, null),
        new double[][] {{.5, 0, .5, 1}});
    check(SQ.splitSegs(new double[] {0, 1, 0, 1}, 1e-8, null, true, null),
        new double[][] {{0, 1, 1, 1}});
    check(SQ.splitSegs(new double[] {R, R, 0, 0}, 1e-8, null, true, null), new double[0][]);
    check(SQ.splitSegs(new double[] {1, 0, 0, 2}, 1e-8, null, true, null), new double[0][]);
  }

  @Test
  public void splitSegsNonConvex() {
    // a U: the notch spans x 1..2, y 1..3
    GonND u = gon(new double[][] {{0,0},{3,0},{3,3},{2,3},{2,1},{1,1},{1,3},{0,3}});
    check(u.splitSegs(new double[] {0, 1, 0, 2}, 1e-8, null, true, null),
        new double[][] {{0, 2, 1, 2}, {2, 2, 3, 2}});
    // along the notch's floor, an edge in the plane, with reflex corners on it
    check(u.splitSegs(new double[] {0, 1, 0, 1}, 1e-8, null, true, null),
        new double[][] {{0, 1, 3, 1}});
    // through the notch's open top: the two arms' tops and the gap between them
    check(u.splitSegs(new double[] {0, 1, 0, 3}, 1e-8, null, true, null),
        new double[][] {{0, 3, 1, 3}, {2, 3, 3, 3}});
  }
}
