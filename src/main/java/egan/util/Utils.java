package egan.util;

//// Static vector, matrix, random-direction and sort helpers. Vectors are double[3] (a plane is
//// double[4], {nx, ny, nz, d}); a 3x3 matrix m acts on column vectors, (m.v)[r] = sum m[r][c] v[c].
  public class Utils {

    // Rows 0..2 of m become scale times the rotation by angle about the unit vector axis; any
    // further rows are left alone.
    public static void setRotation (double[][] m, double angle, double[] axis, double scale) {
      double c = Math.cos (angle), s = Math.sin (angle), t = 1 - c;
      double x = axis[0], y = axis[1], z = axis[2];
      m[0][0] = scale * (c + t*x*x);   m[0][1] = scale * (t*x*y - s*z); m[0][2] = scale * (t*x*z + s*y);
      m[1][0] = scale * (t*x*y + s*z); m[1][1] = scale * (c + t*y*y);   m[1][2] = scale * (t*y*z - s*x);
      m[2][0] = scale * (t*x*z - s*y); m[2][1] = scale * (t*y*z + s*x); m[2][2] = scale * (c + t*z*z);
    }

    // A random unit vector, spread evenly over the sphere, into v (a new array when v is null).
    // With towardsScene set, the vector points away from the viewer (z <= 0): the callers pass it
    // for light directions, so that the light falls from the viewer's side.
    public static double[] randomUnitVec (double[] v, boolean towardsScene) {
      if (v == null)
        v = new double[3];
      double z = 2 * Math.random () - 1, phi = 2 * Math.PI * Math.random ();
      double r = Math.sqrt (1 - z*z);
      v[0] = r * Math.cos (phi);
      v[1] = r * Math.sin (phi);
      v[2] = (towardsScene && z > 0) ? -z : z;
      return v;
    }

    // v[0..2] = m.v[0..2] in place; any further components of v stay.
    public static void transform (double[][] m, double[] v) {
      transform (m, v, v);
    }

    // out[0..2] = m.v[0..2]; out may be v itself.
    public static void transform (double[][] m, double[] v, double[] out) {
      double x = v[0], y = v[1], z = v[2];
      for (int r = 0; r < 3; r++)
        out[r] = m[r][0]*x + m[r][1]*y + m[r][2]*z;
    }

    // Over the shorter of the two lengths.
    public static double dot (double[] a, double[] b) {
      return dot (a, b, Math.min (a.length, b.length));
    }

    public static double dot (double[] a, double[] b, int n) {
      double sum = 0;
      for (int i = 0; i < n; i++)
        sum += a[i] * b[i];
      return sum;
    }

    public static double[] cross (double[] a, double[] b) {
      return new double[] {a[1]*b[2] - a[2]*b[1], a[2]*b[0] - a[0]*b[2], a[0]*b[1] - a[1]*b[0]};
    }

    public static void normalise (double[] v) {
      double len = Math.sqrt (dot (v, v));
      for (int i = 0; i < v.length; i++)
        v[i] /= len;
    }

    // Sorts rows[lo..hi] ascending by rows[i][col], every key lying in min..max: a quicksort
    // whose pivot is the middle of the key range, so each half gets its own range.
    public static void qs (int col, double[][] rows, int lo, int hi, int min, int max) {
      if (lo >= hi || min >= max)
        return;
      int mid = min + (max - min) / 2;
      int i = lo, j = hi;
      while (i <= j) {
        if (rows[i][col] <= mid)
          i++;
        else {
          double[] tmp = rows[i]; rows[i] = rows[j]; rows[j] = tmp;
          j--;
        }
      }
      qs (col, rows, lo, j, min, mid);
      qs (col, rows, i, hi, mid + 1, max);
    }
  }
