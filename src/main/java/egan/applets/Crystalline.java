/*
 * Animates a polyhedron built from a spherical symmetry group: a background thread asks for a
 * repaint about every 20 ms, and update draws only once stepInterval has passed. On frame 0 it
 * picks a group from a table, tiles the sphere with that group's triangles, and chooses a random
 * spin, axis and light direction. Each later frame rotates a base vector, maps it through every
 * tile's isometry into a face plane at a slowly varying distance, builds the polyhedron, scales it
 * to unit radius and draws it offscreen before copying it to the screen. A mouse click resets
 * frame to zero, which moves on to the next group.
 */
package egan.applets;

import egan.geometry.Polyhedron;
import egan.geometry.SphericalTriangle;
import egan.graphics.BgTiler;
import egan.graphics.GraphicsUtils;
import egan.util.Utils;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class Crystalline extends Applet implements Runnable {
  /**
   * stepInterval is the minimum number of milliseconds between drawn frames; frame counts drawn
   * frames, and zero means a new tiling must be set up.
   */
  long frame = 0L, lastPaintTime = 0L, stepInterval = 100L;
  Thread thread; 
  Image offscreenImage; Graphics offscreenGraphics;
  BgTiler bgTiler = null;
  /**
   * par indexes both messages and pars; -1 means the first group is picked at random, and after
   * that the groups are cycled in order.
   */
  int par = -1;
  boolean mouseInside;
  String messages[] = { "Tetrahedral", "Cubic", "Icosahedral" };
  
  double tolerance = 1.0e-6; // for calculating vertices of polyhedron
  SphericalTriangle tiles [];
  int tileCount;
  double rotation[] []  = new double[3][3];
  double [] axis;
  double rotation2[] [] = new double[3][3];
  /**
   * Per tile, [0] is added to the base distance 3, [1] is the cosine amplitude and [2] its rate;
   * all three lie in [0,1).
   */
  double offsets[] []; // for each tile
  Polyhedron polyhedron;
  double faces [] [], baseVector [];
  double [] brightness;
  boolean [] faceFront;
  double [] lightDir;
  
  final static int nshades = 3;
  Color palette [] [];
  int xPoints [] [], yPoints [] [];

  String statusString = "";
  
  public void run() {
    while (true)
    {
      long time = System.currentTimeMillis ();
      synchronized (this) {
        // The time < lastPaintTime test catches a clock that went backwards, so repainting cannot
        // stall.
        if (time - lastPaintTime > stepInterval || time < lastPaintTime)
          repaint ();
      }
      try {
        Thread.sleep (20L);
      }
      catch (Exception e) {
        break;
      }
    }
  }
  
  public void start() {
    thread = new Thread (this);
    thread.start ();
    thread.setPriority (Thread.MIN_PRIORITY);
  }

  public void stop() {
    thread.stop();
  }
    
  
  public void paint (Graphics g) {
    update (g);
  }
  
  public synchronized void update (Graphics g) {
    long time = System.currentTimeMillis ();
    if (! (time - lastPaintTime >= stepInterval || time < lastPaintTime))
      return; 
    lastPaintTime = time;

    int width = size().width, height = size().height;
    if (frame == 0L) {
      offscreenImage = createImage (width, height);
      offscreenGraphics = offscreenImage.getGraphics ();
      // In each row, entries [0][1] and [2][1] go to SphericalTriangle as {1,realp} and {1,p}, and
      // [3][1] is the tile count passed to tiling; for example, the cubic row gives
      // {1,3},{1,2},{1,4} and 48.
      int pars[] [] [] = { { {1,3}, {1,2}, {1,3}, {1,24} },
                            { {1,3}, {1,2}, {1,4}, {1, 48} },
                            { {1,5}, {1,2}, {1,3}, {1, 120} } };
      int npars = pars.length;
      if (par < 0) // need initialization
        par = (int) (npars * Math.random ()); 
      else par = (par+1) % npars;
      int p2 [] [] = pars [par];
      int realp = p2[0] [1], p = p2[2] [1], nTriangles = p2 [3] [1];
      int p3 [] [] = { {1, realp}, {1,2}, {1, p} };
      tiles = new SphericalTriangle (p3).tiling (nTriangles);
      tileCount = tiles.length;
      baseVector = null;
      Utils.setRotation (rotation, 0.02 * (2 + Math.random()),
                                   Utils.randomUnitVec (null, false), 1);
      axis = Utils.randomUnitVec (null, false);
      faces = new double [tileCount] [4];
      brightness = new double [tileCount];
      faceFront = new boolean [tileCount];
      lightDir = Utils.randomUnitVec (null, false);
      xPoints = new int [tileCount] [50];
      yPoints = new int [tileCount] [50]; 
    }

    // A null baseVector, whether from setup or from a degenerate polyhedron, draws a fresh base
    // vector, palette and offsets but keeps the same tiling.
    if (baseVector == null) {
      baseVector = Utils.randomUnitVec (null, false);
      palette = GraphicsUtils.randomPalette (nshades-1, 3, 1);
      offsets = new double [tileCount] [3];
      for (int i = 0; i < tileCount; i++)
        for (int j = 0; j < 3; j++)
          offsets [i] [j] = Math.random ();
    }
    
    Utils.transform (rotation, baseVector);
    for (int i = 0; i < tileCount; i++) {
      Utils.transform (tiles[i].isometry, baseVector, faces [i]);
      // The fourth face value is 3 + o0 + o1·cos(o2·frame/2000), so with o0=0.5 and o1=0.2 it
      // swings between 3.3 and 3.7.
      faces [i] [3] = 3 + offsets [i] [0] 
                        + offsets [i] [1] * Math.cos (offsets [i] [2] 
                                                        * frame / 2000.0);
    }
    polyhedron = new Polyhedron (faces, tileCount, tolerance, false, false);
    // If the planes give no faces or vertices, clearing baseVector makes the next update pick new
    // random data instead of drawing.
    if (polyhedron.NF == 0 || polyhedron.NV == 0) {
      baseVector = null;
      return;
    }
    // Dividing by the largest vertex radius puts the farthest vertex at unit distance, so radius
    // pixels keep the shape inside the window.
    double maxRad = 0.0;
    for (int iv = 0; iv < polyhedron.NV; iv++) {
      double rad = Math.sqrt (Utils.dot (polyhedron.vertices [iv], 
                                         polyhedron.vertices [iv]));
      if (rad > maxRad) 
        maxRad = rad;
    }
    Utils.setRotation (rotation2, frame * 0.10, axis, 1.0);
    polyhedron.transform (rotation2, 1.0 / maxRad);
      
    if (bgTiler == null)
      bgTiler = new BgTiler (this, width, height);
    drawPolyhedron (offscreenGraphics, width, height, 
                    bgTiler.tile (offscreenGraphics));
    g.drawImage (offscreenImage, 0, 0, null);
    maybeShowStatus (g);
    
    frame++;
  }
  
  public void drawPolyhedron (Graphics g, int width, int height, 
                              boolean tiled) {
    int xc = width / 2, yc = height / 2;
    int radius = Math.min (width / 2, height / 2) - 4;
    if (!tiled) {
      g.setColor (Color.white);
      g.fillRect (0, 0, width, height);
    }
                   
    int NF = polyhedron.NF;
    for (int iface = 0; iface < NF; iface++) {
      double [] face = polyhedron.faces [iface];
      // A face counts as front-facing when the z component of its first three values is positive.
      faceFront [iface] = (face [2] > 0.0);
      double dot = 0.0;
      for (int i = 0; i < 3; i++)
        dot += face [i] * lightDir [i];
      // This is the z component of lightDir reflected about the face normal; values above 0.6 pick
      // the brightest shade.
      brightness [iface] = lightDir [2] - 2.0 * dot * face [2];
    }
    
    for (int iface = 0; iface < NF; iface++) {
      int nverts = polyhedron.face_vertices [iface].length;
      int [] xpoints = xPoints [iface], ypoints = yPoints [iface];
      // The loop runs to nverts inclusive, so the first vertex is repeated at index nverts and
      // drawPolygon with nverts+1 points closes the outline; the 50-slot arrays therefore hold at
      // most 49 vertices.
      for (int i = 0; i <= nverts; i++) {
        double [] vertex = polyhedron.vertices
                             [polyhedron.face_vertices [iface] [i % nverts]];
        xpoints [i] = (int) (xc + radius * vertex [0]);
        ypoints [i] = (int) (yc + radius * vertex [1]);
      }
    }
    
    // The passes run in a fixed order: front faces are filled first, then back-face outlines are
    // drawn over them, then front outlines are drawn on top.
    for (int ipass = 0; ipass <= 2; ipass++) 
      for (int iface = 0; iface < NF; iface++) {
      double facebright = brightness [iface];
      boolean front = faceFront [iface];
      boolean back_face = !front;
      int nverts = polyhedron.face_vertices [iface].length;
      if (ipass == 0 && front) {
        // front face: fill
        g.setColor 
          (palette [0] [back_face ? 0 : (facebright > 0.6 ? nshades-1 : 1)]);
        g.fillPolygon (xPoints [iface], yPoints [iface], nverts);
      }
      else if (ipass == 1 && back_face 
               || ipass == 2 && front) {
        g.setColor (palette [0] [front ? 0 : (nshades-1)]);
        g.drawPolygon (xPoints [iface], yPoints [iface], nverts+1);
      }
    }
    
    // On the first frame of a new group, if the mouse is already inside, the status text is
    // refreshed with the new group's name.
    if (frame == 0 && mouseInside) {
      mouseEnter (null, 0, 0);
    }
  }
  
  public void showStatus (String str) {
    super.showStatus (str);
    // Keeping the text lets maybeShowStatus redraw it inside the applet on every frame.
    statusString = str;
  }
  
  void maybeShowStatus (Graphics g) {
    if (statusString.length () != 0)
      GraphicsUtils.showStatus (statusString, g, this);
  }
      
  public boolean mouseEnter (Event evt, int x, int y) {
    mouseInside = true;
    showStatus (messages [par] + " orbits; click to redraw");
    return true;
  }
  public boolean mouseExit (Event evt, int x, int y) {
    mouseInside = false;
    showStatus ("");
    return true;
  }
  public synchronized boolean mouseDown (Event evt, int x, int y) {
    mouseInside = true;
    // With frame at zero, the next update rebuilds the tiling with the next group in pars.
    frame = 0L;
    return true;
  }
    
}
