package com.meltatix.project.beadsapp.model;

import android.graphics.Color;

// One run of a work: row = beads counted up to and including this run, column = run length.
public class BeadColor {
    private final int row;
    private final int column;
    // colour components in 0..1
    private final float red;
    private final float green;
    private final float blue;

    public BeadColor(int row, int column, float red, float green, float blue) {
        this.row = row;
        this.column = column;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getColor() {
        return Color.rgb(Math.round(red * 255.0f), Math.round(green * 255.0f), Math.round(blue * 255.0f));
    }
}
