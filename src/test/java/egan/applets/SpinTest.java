package egan.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import java.awt.Event;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import org.junit.Test;

public class SpinTest {
  static double trace(double[][][] m) {
    double t = 0;
    for (int i = 0; i < m.length; i++)
      t += m[i][i][0]*Math.cos(m[i][i][1]);
    return t;
  }

  @Test public void paintsSpinMatrices() throws Exception {
    Spin spin = new Spin();
    AppletHarness h = new AppletHarness(spin, 400, 400, new HashMap<String, String>());
    try {
      for (int pick = 0; pick < 2; pick++) {
        spin.mouseDown(new Event(spin, Event.MOUSE_DOWN, null), 5, 5);
        h.paint();
        BufferedImage p = h.paint();
        // Every row of every matrix is a unit vector.
        for (int i = 0; i < spin.matrices.length; i++)
          for (int r = 0; r < spin.matrices[i].length; r++) {
            double n = 0;
            for (int c = 0; c < spin.matrices[i].length; c++)
              n += spin.matrices[i][r][c][0]*spin.matrices[i][r][c][0];
            assertEquals(1, n, 1e-9);
          }
        // The tensor product and the direct sum of coupled spins have the same trace.
        double ds = 0;
        for (int i = 3; i < spin.matrices.length; i++)
          ds += trace(spin.matrices[i]);
        assertEquals(trace(spin.matrices[2]), ds, 1e-9);
        // The product is drawn: its top-left element is a bright colour.
        // The applet lays out by its own size, which the frame may widen.
        int x = spin.size().width/2 - spin.margin/2 - spin.dim12*spin.elsq
          - Math.max(0, (spin.sw12 - spin.dim12*spin.elsq)/2);
        int rgb = p.getRGB(x + spin.elsq/2, spin.elsq/2);
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        assertTrue(Math.max(r, Math.max(g, b)) > 128 && Math.min(r, Math.min(g, b)) < 64);
      }
    } finally {
      h.close();
    }
  }
}
