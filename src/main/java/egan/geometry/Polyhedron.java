package egan.geometry;

import egan.util.Utils;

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
    // Face f as a Gon3D that shares this polyhedron's own vertex arrays.
    public Gon3D faceToGon3D (int f) {
      int[] fv = face_vertices[f];
      double[][] verts = new double[fv.length][];
      for (int i = 0; i < fv.length; i++)
        verts[i] = vertices[fv[i]];
      Gon3D gon = new Gon3D (verts, fv.length);
      gon.surfaceID = f;
      return gon;
    }

    // In place: each vertex v becomes scale*(R.v), each face plane's normal R.n and its d scale*d.
    public void transform (double[][] rotation, double scale) {
      for (int v = 0; v < NV; v++) {
        double[] p = vertices[v];
        Utils.transform (rotation, p);
        for (int c = 0; c < 3; c++)
          p[c] *= scale;
      }
      for (int f = 0; f < NF; f++) {
        Utils.transform (rotation, faces[f]);
        faces[f][3] *= scale;
      }
    }

    // ---- face intersections (Solid) ----
    public static Vector faceIntersections (Polyhedron[] polys, int minsize) {
      return null;
    }
  }
