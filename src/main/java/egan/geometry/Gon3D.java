package egan.geometry;

//// A polygon in three dimensions.
  public class Gon3D extends GonND {
    public Gon3D (double[][] vertices, int nvert) {
      this.vertices = vertices;
      this.nvert = nvert;
      edgeIDs = new int[nvert];
    }
  }
