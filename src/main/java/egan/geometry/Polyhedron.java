package egan.geometry;

import java.util.Vector;

//// A polyhedron: vertices, face planes and the vertices of each face.
  public class Polyhedron {
    public int NF, NV;
    public double[][] vertices;
    public double[][] faces;
    public int[][] face_vertices;
    public int[][] face_permutations;
    public boolean[] even_isometry;
    public double[][][] isometries;

    public Polyhedron (double[][] planes, int n, double tolerance, boolean flag1, boolean flag2) {
    }

    // ---- regular polyhedra (Solid) ----
    public static Polyhedron regularPolyhedron (int k) {
      return null;
    }

    // ---- uniform polyhedra (Wythoff) ----
    public static Polyhedron wythoffPolyhedron (int[][] symbol, boolean flag1, boolean flag2,
                                                boolean flag3) {
      return null;
    }

    // ---- shared ----
    public Gon3D faceToGon3D (int f) {
      return null;
    }
    public void transform (double[][] rotation, double scale) {
    }

    // ---- face intersections (Solid) ----
    public static Vector faceIntersections (Polyhedron[] polys, int minsize) {
      return null;
    }
  }
