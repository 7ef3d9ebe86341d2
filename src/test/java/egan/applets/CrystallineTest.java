package egan.applets;

import static org.junit.Assert.*;

import egan.geometry.Polyhedron;
import java.util.HashMap;
import org.junit.Test;

public class CrystallineTest {
  // Frames draw a closed convex solid of the group's orbit; each click steps to the next group.
  @Test
  public void framesDrawAClosedSolidAndClicksStepTheGroups() throws Exception {
    Crystalline c = new Crystalline();
    AppletHarness h = new AppletHarness(c, 200, 200, new HashMap<String, String>());
    try {
      int first = -1;
      for (int step = 0; step < 3; step++) {
        int rgb = 0xffffff;
        for (int i = 0; i < 3; i++)
          rgb = h.paint().getRGB(c.getWidth() / 2, c.getHeight() / 2) & 0xffffff;
        if (step == 0)
          first = c.par;
        assertEquals((first + step) % 3, c.par);
        assertEquals(new int[] {24, 48, 120}[c.par], c.tileCount);
        Polyhedron p = c.polyhedron;
        int edgeEnds = 0;
        for (int f = 0; f < p.NF; f++)
          edgeEnds += p.face_vertices[f].length;
        assertTrue(p.NF >= 4);
        assertEquals(2, p.NV - edgeEnds / 2 + p.NF); // Euler: a closed surface
        assertTrue(rgb != 0xffffff); // the solid covers the centre
        c.mouseDown(null, 0, 0);
      }
    } finally {
      h.close();
    }
  }
}
