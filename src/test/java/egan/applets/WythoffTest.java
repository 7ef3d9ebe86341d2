package egan.applets;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import org.junit.Test;

public class WythoffTest {
  // Builds an entry with faces through the centre, draws its faces coming in, then a click
  // builds and draws the next entry, one with star faces.
  @Test
  public void buildsDrawsAndClickMovesOn() throws Exception {
    Wythoff w = new Wythoff();
    AppletHarness h = new AppletHarness(w, 300, 300, new HashMap<String, String>());
    try {
      w.currentPoly = 19;
      for (int i = 0; i < 12; i++)
        h.paint();
      assertEquals(" 4/3 4 | 3 ", w.wythoffSymbol);
      assertEquals(10, w.faceCount);
      assertTrue(coloured(h.picture) > 5000);
      w.mouseDown(new Event(w, Event.MOUSE_DOWN, null), 5, 5);
      for (int i = 0; i < 12; i++)
        h.paint();
      assertEquals(" 4/3 3 4 | ", w.wythoffSymbol);
      assertEquals(20, w.faceCount);
      assertTrue(coloured(h.picture) > 5000);
    } finally {
      h.close();
    }
  }

  // pixels neither white nor black
  static int coloured(BufferedImage pic) {
    int n = 0;
    for (int y = 0; y < pic.getHeight(); y++)
      for (int x = 0; x < pic.getWidth(); x++) {
        int c = pic.getRGB(x, y) & 0xffffff;
        if (c != 0xffffff && c != 0)
          n++;
      }
    return n;
  }
}
