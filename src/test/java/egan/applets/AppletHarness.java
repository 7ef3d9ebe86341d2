package egan.applets;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;

// Hosts an applet in a window (tests run under an X display, Xvfb in CI) and paints its frames
// by hand, as the applet's own thread would through repaint.
class AppletHarness {
  final Applet applet;
  final Frame frame = new Frame();
  final BufferedImage picture;

  AppletHarness(Applet applet, int width, int height, final Map<String, String> params)
      throws Exception {
    this.applet = applet;
    // The host's side of the applet: images come from the toolkit, other calls do nothing.
    final AppletContext context = (AppletContext) Proxy.newProxyInstance(
        AppletContext.class.getClassLoader(), new Class<?>[] {AppletContext.class},
        (proxy, method, args) -> method.getName().equals("getImage")
            ? Toolkit.getDefaultToolkit().getImage((URL) args[0]) : null);
    final URL base = new java.io.File(".").toURI().toURL();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      public String getParameter(String name) { return params.get(name); }
      public AppletContext getAppletContext() { return context; }
      public void appletResize(int w, int h) { }
    });
    frame.setLayout(null);
    frame.add(applet);
    frame.setSize(width + 50, height + 50);
    applet.setBounds(10, 30, width, height);
    // Displayable but never shown, so the window system asks for no paint of its own between
    // the frames painted here.
    frame.addNotify();
    applet.init();
    picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
  }

  // Paints one frame into picture, waiting out the applet's frame interval first.
  BufferedImage paint() throws Exception {
    Thread.sleep(150);
    Graphics g = picture.getGraphics();
    applet.update(g);
    g.dispose();
    return picture;
  }

  void close() {
    frame.dispose();
  }
}
