package egan.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

//// Static drawing helpers shared by the applets.
  public class GraphicsUtils {
    public static Color[][] randomPalette (int nPalettes, int nShades, int third) {
      return null;
    }
    public static void showStatus (String text, Graphics g, Component c) {
    }
  }
