package egan.applets;

import java.util.BitSet;
import java.util.Vector;

//// Edge of two CellFaces.
  public class CellEdge {
    BitSet
      line,
      endPoint1,
      endPoint2;
    CellFace[] cellFaces;
    int[] edgeNum; // index of edge in each face
    int nPlanes, planes []; // line consists of nPlanes planes, with numbers 
                            // planes[0..nPlanes-1]
    int flags;
    int matchDir; // for temporary use
    static Vector[] [] [] ce; /* ce[n] [last] [prev] == 
                                 Vector containing CellEdges whose line has
                                 last and prev as its two highest
                                 plane numbers */
    
    public CellEdge(BitSet line, BitSet endPoint1, BitSet endPoint2) {
      this.line = line;
      this.endPoint1 = endPoint1;
      this.endPoint2 = endPoint2;
      cellFaces = new CellFace[2];
      edgeNum = new int[2]; 
      nPlanes = 0;
      // Counts the set bits first so planes can be sized exactly; the second pass fills it in
      // ascending plane order.
      int size = line.size ();
      for (int i = 0; i < size; i++) {
        if (line.get (i))
          nPlanes++;  
      }
      planes = new int[nPlanes];
      int np = 0;
      for (int i = 0; i < size; i++) {
        if (line.get (i))
          planes[np++] = i;
      }
    }
    
    public int matches (BitSet ep1, BitSet ep2) {
      // returns 1 if this CellEdge runs ep1 to ep2
      //        -1 if this CellEdge runs ep2 to ep1
      //         0 if this CellEdge matches neither orientation
      if (endPoint1.equals (ep1) && endPoint2.equals (ep2))
        return 1;   
      else if (endPoint1.equals (ep2) && endPoint2.equals (ep1))
        return -1;
      else return 0;
    }
    
    public static void clearStorage () {
      ce = null;
    }
    
    static Vector ceVector (int nPlanes, BitSet line) {
      // returns the Vector for the given list-of-planes
      int size = line.size ();
      // The table is sized by the first line seen after clearStorage, so later lines and nPlanes
      // values must fit within that size.
      if (ce == null)
        ce = new Vector [size] [] [];
      Vector[][] lpTable = ce[nPlanes];
      if (lpTable == null) {
        lpTable = ce[nPlanes] = new Vector [size] [];
        // Row i holds i buckets, one for each lower plane j < i; row 0 stays null.
        for (int i = 1; i < size; i++) {
          Vector[] vals = lpTable [i] = new Vector [i];
          for (int j = 0;  j < i;  j++)
            vals [j] = new Vector (1,1);
        }
      }
      // Keeps the two highest set bits, with lp the highest and lp2 the next. A line with fewer
      // than two planes leaves lp2 at -1 and has no bucket.
      int lp = -1, lp2 = -1;
      for (int i = 0; i < size; i++)
        if (line.get (i)) {
          lp2 = lp;
          lp = i;
        }
      return lpTable [lp] [lp2];
    }
    
    /**
     * Adds without checking for an existing edge; findCellEdge is the way to look one up first.
     */
    public static CellEdge newCellEdge (int nPlanes, BitSet line, 
                                        BitSet endPoint1, BitSet endPoint2) {
      // creates and returns a new CellEdge
      Vector v = ceVector (nPlanes, line);
      CellEdge c = new CellEdge (line, endPoint1, endPoint2);
      v.addElement (c);
      return c;                              
    }
    
    public static CellEdge findCellEdge (int nPlanes, BitSet line,
                                         BitSet endPoint1, BitSet endPoint2) {
      /* returns a previously created CellEdge with the given line and
         bounded by the given endpoints, in either order (the orientation
         found is indicated by CellEdge.matchDir);
         returns null if no match */
      Vector v = ceVector (nPlanes, line);
      int matchDir = 0;
      CellEdge c = null;
      int size = v.size ();
      for (int i = 0; i < size; i++) {
        c = (CellEdge) v.elementAt (i);
        if ((matchDir = c.matches (endPoint1, endPoint2)) != 0)
          break; // no need to examine additional elements of v
      }
      // After a full scan with no match, c still holds the last element, so it has to be cleared
      // here.
      if (matchDir == 0)
        c = null;
      if (c != null)
        c.matchDir = matchDir;
      return c;
    }
  }
