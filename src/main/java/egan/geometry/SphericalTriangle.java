package egan.geometry;

//// A spherical triangle with angles pi*num/den, and its reflection group.
  public class SphericalTriangle {
    public double[][] isometry;
    public SphericalTriangle (int[][] angles) {
    }
    public SphericalTriangle[] tiling (int n) {
      return null;
    }
  }
