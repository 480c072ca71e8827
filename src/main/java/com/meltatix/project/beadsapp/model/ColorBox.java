/*
 * Holds one bead square for drawing. Its position, edge length and colour are fixed at
 * construction, while flags, index and group can be changed later. The public constructors turn a
 * grid row into a top edge by negating it and turn byte colour values into 0..1.
 */
package com.meltatix.project.beadsapp.model;

// One bead square in world units: x to the right, y up; row r lies at top = -r.
public class ColorBox {
    private final float left;
    private final float top;
    private final float size;
    // colour components in 0..1
    private final float red;
    private final float green;
    private final float blue;
    private int flags;
    private int index;
    private int group;

    public ColorBox(int col, int row, int r, int g, int b) {
        // Row 3 becomes top -3 and, with size 1, bottom -4; a colour value of 255 becomes 1.0.
        this(col, -row, r / 255.0f, g / 255.0f, b / 255.0f, 1.0f, 0);
    }

    /**
     * Here y is used directly as the top, and the colour parts must already lie in 0..1.
     */
    public ColorBox(float x, float y, float r, float g, float b) {
        this(x, y, r, g, b, 1.0f, 0);
    }

    public ColorBox(float x, int row, int r, int g, int b, float size, int flags) {
        this(x, -row, r / 255.0f, g / 255.0f, b / 255.0f, size, flags);
    }

    private ColorBox(float left, float top, float red, float green, float blue, float size, int flags) {
        this.left = left;
        this.top = top;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.size = size;
        this.flags = flags;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return left + size;
    }

    public float getTop() {
        return top;
    }

    /**
     * Because y points up, the bottom lies one size below the top.
     */
    public float getBottom() {
        return top - size;
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
