/*
 * Clicks the Solid applet through five solids, checking each frame against an independent depth
 * test: nearest() casts a ray per sampled pixel through both polyhedra's face planes, and the
 * pixel's palette colour must match the nearer one.
 */
package egan.applets;

import static org.junit.Assert.*;

import egan.graphics.GraphicsUtils;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import org.junit.Test;

public class SolidTest {
  // The solid nearest the viewer at pixel (px, py), or -1.
  static int nearest(Solid s, int px, int py) {
    double x = (px + .5 - s.centerX) / s.radius, y = (py + .5 - s.centerY) / s.radius, best = -9;
    int who = -1;
    for (int ip = 0; ip < 2; ip++) {
      double lo = -9, hi = 9;
      for (double[] n : s.polyhedra[ip].faces) {
        // The ray meets face plane n.p = n[3] at this z; faces with n[2] > 0 cap z from above, the
        // rest from below, so the ray is inside when lo < hi, front at hi.
        double z = (n[3] - n[0] * x - n[1] * y) / n[2];
        if (n[2] > 0) hi = Math.min(hi, z); else lo = Math.max(lo, z);
      }
      if (lo < hi && hi > best) {
        best = hi;
        who = ip;
      }
    }
    return who;
  }

  @Test
  public void clicksStepThroughFiveSolidsEachDrawnWhereNearer() throws Exception {
    Solid s = new Solid();
    AppletHarness h = new AppletHarness(s, 300, 300, new HashMap<String, String>());
    String faces = "";
    for (int k = 0; k < 5; k++) {
      BufferedImage im = null;
      for (int f = 0; f < 3; f++) {
        im = h.paint();
        // Two random palettes of one colour would leave the solids apart in no pixel.
        while (s.palette[0][2].equals(s.palette[1][2]))
          s.palette = GraphicsUtils.randomPalette(2, 5, 0);
      }
      faces += s.polyhedra[0].NF + " ";
      int[] seen = new int[3];
      for (int x = 2; x < 298; x += 2)
        for (int y = 2; y < 298; y += 2) {
          int own = 2, near = nearest(s, x, y);
          for (int ip = 0; ip < 2; ip++)
            for (int sh = 1; sh < 5; sh++)
              if (s.palette[ip][sh].getRGB() == im.getRGB(x, y))
                own = ip;
          // Pixels whose four neighbours 4 away have another nearest solid are skipped, keeping
          // boundaries out; seen[2] counts mismatches.
          if (own < 2 && near == nearest(s, x - 4, y) && near == nearest(s, x + 4, y)
              && near == nearest(s, x, y - 4) && near == nearest(s, x, y + 4))
            seen[own == near ? own : 2]++;
        }
      assertTrue(seen[0] > 500 && seen[1] > 500 && seen[2] < 10);
      s.mouseDown(null, 0, 0);
    }
    h.close();
    // Five counts in order, from any starting solid.
    assertTrue("4 6 8 12 20 4 6 8 12 20".contains(faces.trim()));
  }
}
