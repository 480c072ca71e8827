package com.meltatix.project.beadsapp.model;

// Source cell of a bead (x = column, y = row) and the offset of its vertices in the mesh.
public class BeadPosition {
    private final int x;
    private final int y;
    private final int vertexOffset;

    public BeadPosition(int x, int y, int vertexOffset) {
        this.x = x;
        this.y = y;
        this.vertexOffset = vertexOffset;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getVertexOffset() {
        return vertexOffset;
    }
}
