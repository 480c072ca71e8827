package com.meltatix.project.beadsapp.fileFormats;

import java.util.List;

// A bead pattern read from a file: beads are colour indices, row by row from the bottom row,
// width beads a row; the edge index is the background colour's index.
public class BeadFile {
    private final List<Integer> colors;
    private final byte[] beads;
    private final int width;
    private final int height;
    private final int edgeIndex;

    public BeadFile(List<Integer> colors, byte[] beads, int width, int height, int edgeIndex) {
        this.colors = colors;
        this.beads = beads;
        this.width = width;
        this.height = height;
        this.edgeIndex = edgeIndex;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public byte[] getBeads() {
        return beads;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getEdgeIndex() {
        return edgeIndex;
    }
}
