package egan.graphics;

import java.applet.Applet;
import java.awt.Graphics;

//// Tiles an applet's background image.
  public class BgTiler {
    public BgTiler (Applet applet, int width, int height) {
    }
    public boolean tile (Graphics g) {
      return false;
    }
  }
