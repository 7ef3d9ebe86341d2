package egan.graphics;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

//// Tiles an applet's background image, named by its parameter "bgimage" (a path relative to
//// the applet's document), over the applet.
  public class BgTiler {
    Image image;
    int width, height, tileWidth, tileHeight;

    public BgTiler (Applet applet, int width, int height) {
      this.width = width;
      this.height = height;
      String name = applet.getParameter ("bgimage");
      if (name == null)
        return;
      Image im = applet.getImage (applet.getDocumentBase (), name);
      MediaTracker tracker = new MediaTracker (applet);
      tracker.addImage (im, 0);
      try {
        tracker.waitForID (0);
      } catch (InterruptedException e) {
        return;
      }
      tileWidth = im.getWidth (null);
      tileHeight = im.getHeight (null);
      // An image that fails to load leaves image null, and the applet its white ground.
      if (!tracker.isErrorID (0) && tileWidth > 0 && tileHeight > 0)
        image = im;
    }

    // Paints the image tiled over width x height and returns true; without an image, paints
    // nothing and returns false.
    public boolean tile (Graphics g) {
      if (image == null)
        return false;
      for (int y = 0; y < height; y += tileHeight)
        for (int x = 0; x < width; x += tileWidth)
          g.drawImage (image, x, y, null);
      return true;
    }
  }
