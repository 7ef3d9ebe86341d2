/*
 * findOrAdd must return an earlier point within the 1e-6 tolerance, as for q at 5e-7 from p, and
 * otherwise store a new one, as for r at 2e-6.
 */
package egan.geometry;

import static org.junit.Assert.*;
import org.junit.Test;

public class PointManagerTest {
  @Test
  public void mergesWithinTolerance() {
    PointManager pm = new PointManager(3, 1e-6);
    double[] p = {1, 2, 3}, q = {1, 2 + 5e-7, 3}, r = {1, 2 + 2e-6, 3};
    assertSame(p, pm.findOrAdd(p, 0).pt);
    assertSame(p, pm.findOrAdd(q, 1).pt);
    assertSame(r, pm.findOrAdd(r, 2).pt);
    assertSame(r, pm.findOrAdd(new double[] {1, 2 + 2.5e-6, 3}, 3).pt);
  }
}
