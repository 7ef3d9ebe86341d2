/*
 * Animates two randomly chosen spins rotating about a shared random axis. It shows each spin's
 * rotation matrix, their tensor product, and the block-diagonal direct sum of the coupled spins as
 * images, with brightness from element magnitude and hue from element phase. A low-priority thread
 * requests repaints at most every stepMillis. update builds the colour map, spins, layout and
 * pixel buffers when frameCount is zero, then calls draw. draw fills the matrices with
 * AngularMomentum.spinJpolar, forms the product, and paints each matrix through paintMat into an
 * animated MemoryImageSource. A wire cube shows the fixed axes in gray and the rotated axes in
 * black, and a click resets frameCount to choose new spins.
 */
package egan.applets;

import egan.graphics.BgTiler;
import egan.graphics.GraphicsUtils;
import egan.physics.AngularMomentum;
import egan.util.Utils;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
   Shows the rotation matrices of two randomly chosen spins, their
   tensor product and the direct sum of the coupled spins, with
   magnitude as brightness and phase as hue.
*/
public class Spin extends Applet implements Runnable {
    /**
     * A frameCount of zero triggers a rebuild. frameCount also sets the rotation angle, so a click
     * restarts the rotation at zero.
     */
    long frameCount = 0;
    long lastPaintTime = 0;
    long stepMillis = 100;

    Thread thread;
  
    Image image;
    Graphics offscreen;
    BgTiler bgTiler = null;

    double[] axis;
    /**
     * Rows 0..2 are the rotated axes drawn in black, and rows 3..5 the fixed axes drawn in gray.
     */
    double[][] basis = new double[6][3];  // rows are x,y,z bases
    
    final int nphase = 10;
    final int nbrightness = 25;
    /**
     * 1 + 24*10 + 10 = 251 entries: black, plus one colour for each of 25 brightness levels times
     * 10 hues.
     */
    final int ncols = 1+(nbrightness-1)*nphase+nphase;
    /**
     * Slot 0 is the first spin, slot 1 the second, slot 2 their product, and slots 3 onward the
     * coupled spins from lowest to highest. Each matrix element is a pair {magnitude, phase}.
     */
    double[][][][] coeffs;
    double[][][][] matrices;
    byte[][] pixels;
    MemoryImageSource[] sources;
    Image[] images;
    /**
     * The two single-spin matrices are drawn at twice the element size of the large ones.
     */
    final int sfactor = 2;
    /**
     * Spins are stored doubled so half-integers stay integers; for example twoJ 3 is spin 3/2.
     */
    int twoJ1, twoJ2, twoJlo, twoJhi;
    String s1=null, s2=null, s12=null, sDS=null;
    int sw1, sw2, sw12, swDS;
    int dim1, dim2, dim12, nds;
    int margin, fh, fd;
    /**
     * Pixel side of one element in the large matrices.
     */
    int elsq;
  
    /**
     * Repaints when stepMillis has passed, or when the clock has gone backwards, and ends on any
     * exception from sleep.
     */
    public void run() {
        while (true) {
            long tNow = System.currentTimeMillis();
            synchronized (this) {
                if (tNow - lastPaintTime > stepMillis ||
                    tNow < lastPaintTime) {
                    repaint();
                }
            }
      
            try {
                Thread.sleep(20);
            } catch (Exception e) {
                break;
            }
        }
    }
    public void start() {
        thread = new Thread(this);
        thread.start();
        thread.setPriority(Thread.MIN_PRIORITY);
    }
    public void stop() {
        thread.stop();
    }
    
    public void paint(Graphics g) {
        update(g);
    }
    public synchronized void update(Graphics g) {
        long tNow = System.currentTimeMillis();
        // Same throttle as run, so paint within stepMillis of the last frame draws nothing.
        if (tNow - lastPaintTime < stepMillis && 
            tNow >= lastPaintTime) {
            return;
        }
        lastPaintTime = tNow;
        int w = size().width;
        int h = size().height;

        if (frameCount == 0) {
            Font f = new Font(getFont().getName(), Font.PLAIN, 10);
            setFont(f);
            /* Color map: index 0 is black, followed by one entry for
               each brightness level and phase (hue).
            */
            byte[] cmap = new byte[3*ncols];
            // Starts at 3 so that entry 0 keeps its zero bytes and stays black.
            int ic = 3;
            for (int ia = 0; ia < nbrightness; ia++) {
                for (int ib = 0; ib < nphase; ib++) {
                    // a, from 1/25 to 1, is HSB brightness, and b, in tenths of a turn, is hue, at
                    // full saturation.
                    float a = (ia+1) / (float)nbrightness;
                    float b = ib / (float)nphase;
                    Color c = new Color
                        (Color.HSBtoRGB( b, 1.0F, a));
                    cmap[ic++] = (byte)c.getRed();
                    cmap[ic++] = (byte)c.getGreen();
                    cmap[ic++] = (byte)c.getBlue();
                }
            }
            // An 8-bit colour model over ncols entries, with no alpha and no transparent index.
            IndexColorModel cm = new IndexColorModel
                (8, ncols, cmap, 0, false, -1);

            image = createImage(w, h);
            offscreen = image.getGraphics();
            offscreen.setFont(getFont());
      
            axis = Utils.randomUnitVec(null, false);

            // Each doubled spin is 1..6, so the spins range from 1/2 to 3.
            twoJ1 = 1+(int)(6*Math.random());
            twoJ2 = 1+(int)(6*Math.random());
            twoJlo = Math.abs(twoJ1 - twoJ2);
            twoJhi = twoJ1 + twoJ2;
            // For example, twoJ1 3 and twoJ2 2 give twoJlo 1 and twoJhi 5, so nds is 3: spins 1/2,
            // 3/2 and 5/2. Since both spins are at least 1/2, nds is at least 2.
            nds = (twoJhi - twoJlo)/2 + 1;
            
            dim1 = twoJ1 + 1;
            dim2 = twoJ2 + 1;
            // dim12 equals the sum of the coupled dimensions; in the example, 4*3 = 12 = 2+4+6.
            // That is why the direct sum fits in a dim12 square.
            dim12 = dim1 * dim2;
            FontMetrics fm = getFontMetrics(getFont());
            fh = fm.getHeight();
            fd = fm.getDescent();
            margin = fh;

            s1 = "spin "+spinString(twoJ1);
            s2 = "spin "+spinString(twoJ2);
            s12 = s1 + " (x) " + s2;
            // The ellipsis appears only with three or more terms. For example, two spin 1/2 give
            // "spin 0 (+) spin 1".
            sDS = "spin "
                + spinString(twoJlo)
                + " (+) "
                + ((twoJlo == twoJhi-2) ? "" : "... (+) ")
                + "spin " + spinString(twoJhi);
            sw1 = fm.stringWidth(s1);
            sw2 = fm.stringWidth(s2);
            sw12 = fm.stringWidth(s12);
            swDS = fm.stringWidth(sDS);

            // Width must fit two dim12 squares and one margin. Height must fit the larger doubled
            // small matrix, one dim12 square and two label lines. For example, with w 600, h 400,
            // margin 12, dim12 12 and a largest dim of 4, elsq is min(588/24, 376/20) = min(24,
            // 18) = 18.
            elsq = Math.min((w 
                             // 1 margin between the 2 large matrices
                             - margin) / (2*dim12),
                            (h 
                             // 2 margins for the labels
                             - 2*margin)
                            / (2*Math.max(dim1, dim2) + dim12));
      
            matrices = new double[nds+3][][][];
            coeffs = new double[nds+3][][][];
            sources = new MemoryImageSource[nds+3];
            images = new Image[nds+3];
            pixels = new byte[nds+3][];

            for (int i = 0; i < nds+3; i++) {
                // The j computed for slot 2 is never used, since that slot takes dim12 and gets no
                // coefficients.
                final int j = (i == 0) ? twoJ1 
                    : ((i == 1) ? twoJ2
                       : twoJlo + 2*(i-3));
                final int dim = (i == 2) ? dim12 : j+1;
                if (i != 2) {
                    coeffs[i] = AngularMomentum.spinJcoeffs(j);
                }
                matrices[i] = new double[dim][dim][2];
                // Image side in pixels; slots 0 and 1 are doubled to match the elsqsf that draw
                // passes to paintMat.
                final int px = dim*elsq*((i < 2) ? sfactor : 1);
                pixels[i] = new byte[px*px];
                sources[i] = new MemoryImageSource(px, px, cm, pixels[i],
                                                   0, px);
                // Animated sources let each newPixels call in paintMat refresh the image in place.
                sources[i].setAnimated(true);
                images[i] = createImage(sources[i]);
            }
      
            // Rows 3..5 hold the fixed, unrotated axes
            for (int i = 0; i < 3; i++) {
                basis[3+i][i] = 1;
            }
        }

        if (bgTiler == null) {
            bgTiler = new BgTiler(this, w, h);
        }
        draw(offscreen, w, h, bgTiler.tile(offscreen));
        g.drawImage(image, 0, 0, null);
        maybeShowStatus(g);
        frameCount++;
    }

    /** Draws the two spin matrices, their tensor product, the direct
        sum of the coupled spins and the rotating axes for the current
        frame.
    */
    public void draw(Graphics g, int w, int h, boolean tiled) {
        final int halfw = w/2;
        if (!tiled) {
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
        }
      
        // Turns π/30 per drawn frame, so one full turn takes 60 frames, about six seconds at the
        // 100 ms step.
        double theta = Math.PI * frameCount / 30;

        // Recomputes basis each frame from theta and axis; the cube loop below reads rows 0..2 as
        // the rotated axes.
        Utils.setRotation(basis, theta, axis, 1);

        double[][][] matrix1 = matrices[0];
        double[][][] matrix2 = matrices[1];
        double[][][] matrix12 = matrices[2];
        double[][][] coeff1 = coeffs[0];
        double[][][] coeff2 = coeffs[1];

        AngularMomentum.spinJpolar(matrix1, twoJ1, coeff1, theta, 
                                   axis[0], axis[1], axis[2]);
        AngularMomentum.spinJpolar(matrix2, twoJ2, coeff2, theta, 
                                   axis[0], axis[1], axis[2]);
      
        // Kronecker product in polar form: magnitudes multiply and phases add. Row i/dim2 selects
        // the block from matrix1 and i%dim2 the entry in matrix2; for example, with dim2 3, i = 7
        // gives rows 2 and 1.
        for (int i = 0; i < dim12; i++) {
            for (int j = 0; j < dim12; j++) {
                double[] el1 = matrix1[i / dim2][j / dim2];
                double[] el2 = matrix2[i % dim2][j % dim2];
                matrix12[i][j][0] = el1[0] * el2[0];
                matrix12[i][j][1] = el1[1] + el2[1];
            }
        }
      
        // Small matrices along the bottom, product and direct sum at the top.
        final int halfmargin = margin/2;
        final int elsqsf = elsq*sfactor;
        // Small matrices sit on either side of the centre line, separated by one margin. Each is
        // pushed outward by half the amount its label is wider than it.
        int x1 = halfw - halfmargin - (dim1*elsqsf)
            - Math.max(0, (sw1-(dim1*elsqsf)) / 2);
        // The bottom edge sits one font height above the applet's bottom, which leaves room for
        // the label.
        int y1 = h - (dim1*elsqsf) - fh;
        int x2 = halfw + halfmargin
            + Math.max(0, (sw2-(dim2*elsqsf)) / 2);
        int y2 = h - (dim2*elsqsf) - fh;
        int x12 = halfw - halfmargin - (dim12*elsq)
            - Math.max(0, (sw12-(dim12*elsq)) / 2);
        int y12 = 0;
        int xDS = halfw + halfmargin
            + Math.max(0, (swDS-(dim12*elsq)) / 2);
        int yDS = 0;
        paintMat(g, matrix1, x1, y1, elsqsf, sources[0], images[0],
                 pixels[0]);
        paintMat(g, matrix2, x2, y2, elsqsf, sources[1], images[1],
                 pixels[1]);
        paintMat(g, matrix12, x12, y12, elsq, sources[2], images[2],
                 pixels[2]);
        // The direct-sum square starts black, so its off-diagonal blocks stay black while the
        // coupled blocks are painted on the diagonal below.
        g.setColor(Color.black);
        g.fillRect(xDS, yDS, dim12*elsq, dim12*elsq);
      
        // Labels
        g.drawString(s1, x1 + (dim1*elsqsf - sw1)/2, h - fd);
        // Labels are centred under each matrix: the bottom ones on the last text line, the top
        // ones one line below their matrix.
        g.drawString(s2, x2 + (dim2*elsqsf - sw2)/2, h - fd);
        g.drawString(s12, x12 + (dim12*elsq - sw12)/2, y12+dim12*elsq
                     + fh - fd);
        g.drawString(sDS, xDS + (dim12*elsq - swDS)/2, yDS+dim12*elsq
                     + fh - fd);
      
        // The cube sits left of the first small matrix when it is no larger than the second, and
        // otherwise right of the second. Vertically it sits midway between the product matrix and
        // the bottom.
        int cx = ((dim1*elsqsf <= dim2*elsqsf) ? x1/2
                  : (w + x2 + dim2*elsqsf)/2);
        int cy = (h + y12+dim12*elsq)/2;
        int rc = (h - cy)/2;
        // Cube corners (±1,±1,±1) have length √3, and 0.577 ≈ 1/√3 puts them on the circle of
        // radius rc.
        double scaleFactor = 0.577*rc;
        g.setColor(Color.white);
        g.fillOval(cx-rc, cy-rc, 2*rc, 2*rc);
        double[] rotated = new double[3];
        double[] fromCenter = new double[3];
        int[] cxs = new int[2];
        int[] cys = new int[2];
      
        for (int ibasis = 0; ibasis < 2; ibasis++) {
            g.setColor(ibasis==0 ? Color.gray : Color.black);
            for (int iaxis = 0; iaxis < 3; iaxis++) {
                // For each axis, the four sign choices of the other two coordinates give four
                // edges parallel to it, 12 edges in all, each running from +1 to -1 along the
                // axis.
                for (int isA = -1; isA <= 1; isA += 2) {
                    for (int isB = -1; isB <= 1; isB += 2) {
                        fromCenter[(iaxis+1)%3] = isA;
                        fromCenter[(iaxis+2)%3] = isB;
                        for (int ia = 0; ia < 2; ia++) {
                            fromCenter[iaxis] = (1-2*ia);
                            for (int i = 0; i < 3; i++) {
                                rotated[i] = 0;
                                for (int j = 0; j < 3; j++) {
                                    rotated[i] += 
                                        (ibasis==0 ? 
                                         basis[3+i] : basis[i])[j] *
                                        fromCenter[j];
                                }
                            }
                            // Isometric projection: screen x is (y-x)/√2 and screen y is
                            // (x+y-2z)/√6, scaled to the circle.
                            cxs[ia] = cx+(int)(scaleFactor*(0.707*
                                               (rotated[1]-rotated[0])));
                            cys[ia] = cy+(int)(scaleFactor*
                                               (0.408*(rotated[0] + rotated[1] -
                                                      2*rotated[2])));
                        }
                        g.drawLine(cxs[0], cys[0], cxs[1], cys[1]);
                    }
                }
            }
        }

        int id = 3, offset=0;
        // Coupled spins fill slots 3 onward in the same order as at build time, each placed on the
        // diagonal after the previous block. For example, a spin-1/2 block advances the offset by
        // 2*elsq.
        for (int twoJ = twoJlo; twoJ <= twoJhi; twoJ += 2) {
            AngularMomentum.spinJpolar(matrices[id], twoJ, coeffs[id],
                                       theta, axis[0], axis[1], axis[2]);
        
            paintMat(g, matrices[id], xDS+offset, yDS+offset, elsq,
                     sources[id], images[id], pixels[id]);
            id++;
            offset += elsq * (twoJ+1);
        }
    }
  
    private void paintMat(Graphics g, double[][][] mat,
                          int x, int y, int elsq,
                          MemoryImageSource source, Image image,
                          byte[] pixels) {
        // The element count comes from mat.length, so the caller's elsq must match the size of the
        // pixel buffer for that slot.
        final int dim = mat.length;
        final int w = dim*elsq;
        for (int i = 0; i < dim; i++) {
            double[][] row = mat[i];
            for (int j = 0; j < dim; j++) {
                double[] el = row[j];
                // Brightness from the magnitude
                int na = (int)Math.round(el[0]*nbrightness);
                // Hue from the phase
                int nb = (int)((100000.0 + (el[1] / (2*Math.PI))) % 1
                               * nphase);
                // Magnitude rounds to na = round(25*magnitude), and na 0 gives black. Phase
                // becomes a fraction of a turn, offset by 100000 so that negatives wrap; for
                // example, -π/2 becomes 0.75, which is hue 7. Otherwise the index is 1 + 10*(na-1)
                // + nb. Indices above 127 wrap to negative bytes, which the colour model reads as
                // unsigned.
                byte ic = (byte)((na == 0) ? 0 : (1+nphase*(na-1)+nb));

                // Row index i gives x, column index j gives y
                final int xel0 = i*elsq, yel0 = j*elsq;
                for (int iy = 0; iy < elsq; iy++) {
                    for (int ix = 0; ix < elsq; ix++) {
                        // Row index i sets x and column index j sets y, so each image shows the
                        // matrix transposed. Each element fills an elsq square of pixels.
                        pixels[(yel0+ix)*w+xel0+iy] = ic;
                    }
                }
            }
        }
        // Pushes the rewritten pixels to the animated source before the image is drawn.
        source.newPixels();
        g.drawImage(image, x, y, null);
    }
    private String spinString(int twiceSpin) {
        // Even values print as whole numbers and odd values as halves: 4 gives "2" and 3 gives
        // "3/2".
        return (twiceSpin%2 == 0) ? 
            ("" + (twiceSpin/2))
            : ("" + twiceSpin + "/2");
    }
    // Remembers the status text so it can also be drawn on the applet.
    String statusString = "";
    /**
     * Passes the text to the applet status line and also keeps it so maybeShowStatus can draw it
     * on the applet.
     */
    public void showStatus(String s) {
        super.showStatus(s);
        statusString = s;
    }
    void maybeShowStatus(Graphics g) {
        // Nothing is drawn while the remembered text is empty, as after mouseExit.
        if (statusString.length() != 0) {
            GraphicsUtils.showStatus(statusString, g, this);
        }
    }
    
    // Implementation of Component:
    public boolean mouseEnter(Event e, int x, int y) {
        showStatus("Click to redraw");
        return true;
    }
    public boolean mouseExit(Event e, int x, int y) {
        showStatus("");
        return true;
    }
    
    public synchronized boolean mouseDown(Event e, int x, int y) {
        // Synchronized with update. The next drawn frame rebuilds with new spins, a new axis and a
        // new layout.
        frameCount = 0;
        return true;
    }
}
