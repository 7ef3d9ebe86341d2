package egan.applets;

import java.util.BitSet;

//// Face of a cell: a closed loop of CellEdges.
  public class CellFace {
    CellEdge[] cellEdges;
    int[] edgeDir; // 1 if the face runs along its edge, -1 against it
    int nEdges, surfaceID, flags, seq;
    BitSet edgeUsed;
    boolean used;

    public CellFace(int nEdges, int surfaceID, int flags, int seq) {
      this.nEdges = nEdges;
      this.surfaceID = surfaceID;
      this.flags = flags;
      this.seq = seq;
      cellEdges = new CellEdge[nEdges];
      edgeDir = new int[nEdges];
    }
  }
