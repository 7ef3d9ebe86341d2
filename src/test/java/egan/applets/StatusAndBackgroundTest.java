/*
 * Renders a Spin applet offscreen through AppletHarness and checks the result by counting pixels.
 * The first test checks that dark text appears in a strip along the bottom only while the pointer
 * is over the applet. The second checks that a "bgimage" parameter fills the background with that
 * image, and that leaving the parameter out gives white. Each harness is closed in a finally
 * block, so a failed assertion still releases it.
 */
package egan.applets;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;

public class StatusAndBackgroundTest {
  static int pixelsOf(BufferedImage im, int rgb) {
    int n = 0;
    for (int y = 0; y < im.getHeight(); y++)
      for (int x = 0; x < im.getWidth(); x++)
        if ((im.getRGB(x, y) & 0xffffff) == rgb) n++;
    return n;
  }

  /**
   * Counts pixels in the half-open box x0..x1, y0..y1 whose blue byte is below 0x40; only blue is
   * read, so black text counts and white does not.
   */
  static int darkPixels(BufferedImage im, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int y = y0; y < y1; y++)
      for (int x = x0; x < x1; x++)
        if ((im.getRGB(x, y) & 0xff) < 0x40) n++;
    return n;
  }

  @Test
  public void statusTextShowsWhileThePointerIsIn() throws Exception {
    AppletHarness h = new AppletHarness(new Spin(), 560, 320, new HashMap<String, String>());
    try {
      h.paint();
      h.applet.mouseEnter(null, 10, 10);
      // The box covers the bottom 15 rows and the left 100 columns of the 320-high picture; more
      // than 20 dark pixels there means text was drawn.
      assertTrue(darkPixels(h.paint(), 0, 305, 100, 320) > 20);
      h.applet.mouseExit(null, 10, 10);
      assertEquals(0, darkPixels(h.paint(), 0, 305, 100, 320));
    } finally {
      h.close();
    }
  }

  @Test
  public void backgroundImageIsTiledAndWhiteWithoutOne() throws Exception {
    BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 8; y++)
      for (int x = 0; x < 8; x++)
        tile.setRGB(x, y, 0x3366cc);
    // The file goes under target so the parameter can name it by the relative path "target/...".
    File file = File.createTempFile("tile", ".png", new File("target"));
    ImageIO.write(tile, "png", file);
    Map<String, String> params = new HashMap<String, String>();
    params.put("bgimage", "target/" + file.getName());
    AppletHarness h = new AppletHarness(new Spin(), 560, 320, params);
    try {
      BufferedImage pic = h.paint();
      // 20000 is about 11% of the 560*320 = 179200 pixels.
      assertTrue(pixelsOf(pic, 0x3366cc) > 20000);
    } finally {
      h.close();
      file.delete();
    }
    h = new AppletHarness(new Spin(), 560, 320, new HashMap<String, String>());
    try {
      BufferedImage pic = h.paint();
      assertTrue(pixelsOf(pic, 0xffffff) > 20000);
      assertEquals(0, pixelsOf(pic, 0x3366cc));
    } finally {
      h.close();
    }
  }
}
