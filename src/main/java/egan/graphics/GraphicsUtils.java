package egan.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

//// Static drawing helpers shared by the applets.
  public class GraphicsUtils {

    // nPalettes palettes of nShades colours, each palette one random hue: shade 0 is the outline
    // colour (black), shades 1..nShades-1 the hue growing brighter. The callers don't tell what
    // the third argument means (they pass 0 or 1), so it changes nothing here.
    public static Color[][] randomPalette (int nPalettes, int nShades, int third) {
      Color[][] palette = new Color[nPalettes][nShades];
      for (int p = 0; p < nPalettes; p++) {
        float hue = (float) Math.random ();
        palette[p][0] = Color.black;
        for (int s = 1; s < nShades; s++)
          palette[p][s] = Color.getHSBColor (hue, 0.7f, 0.3f + 0.7f * s / (nShades - 1));
      }
      return palette;
    }

    // Draws text on a white strip along the bottom of component c's picture, so the status shows
    // whatever the host does with its own status line.
    public static void showStatus (String text, Graphics g, Component c) {
      FontMetrics fm = g.getFontMetrics ();
      int h = fm.getHeight () + 2, bottom = c.size ().height;
      g.setColor (Color.white);
      g.fillRect (0, bottom - h, fm.stringWidth (text) + 6, h);
      g.setColor (Color.black);
      g.drawString (text, 3, bottom - fm.getDescent () - 1);
    }
  }
