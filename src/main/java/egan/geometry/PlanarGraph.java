package egan.geometry;

//// A graph drawn in the plane.
  public class PlanarGraph extends Graph {
    public PlanarGraph (int n1, int n2, int n3, int n4, int dimension, double tol) {
    }
    public GraphNode createNodeIfDistinct (double[] coords, Object extra) {
      return null;
    }
    public void planarDecompose (int nFlags) {
    }
  }
