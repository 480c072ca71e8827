/*
 * Palette colour kept as separate red, green and blue ints with a name, identified by its own id
 * and the id of its palette. Components and name are mutable, while ids and timestamps are fixed
 * at construction. Selection and count live only in memory and are carried over by copy.
 */
package com.meltatix.project.beadsapp.database.entities;

public class ColorEntity {
    private final String guidId;
    private final String paletteGuidId;
    /**
     * Components are stored as given, with no range check.
     */
    private int red;
    private int green;
    private int blue;
    private String name;
    private final long dateTimeCreated;
    private final long dateTimeModified;
    // not stored
    private boolean selected;
    /**
     * Starts at 0 until setCount is called.
     */
    private int count;

    public ColorEntity(String guidId, String paletteGuidId, int red, int green, int blue, String name, long dateTimeCreated, long dateTimeModified) {
        this.guidId = guidId;
        this.paletteGuidId = paletteGuidId;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.name = name;
        this.dateTimeCreated = dateTimeCreated;
        this.dateTimeModified = dateTimeModified;
    }

    /**
     * The constructor does not take selected and count, so they are assigned afterwards; without
     * these two lines the copy would come back unselected with count 0. The new object's fields
     * can then change without touching the original's.
     */
    public ColorEntity copy() {
        ColorEntity color = new ColorEntity(guidId, paletteGuidId, red, green, blue, name, dateTimeCreated, dateTimeModified);
        color.selected = selected;
        color.count = count;
        return color;
    }

    public String getGuidId() {
        return guidId;
    }

    public String getPaletteGuidId() {
        return paletteGuidId;
    }

    /**
     * Same value as getPaletteGuidId.
     */
    public String getPaletteId() {
        return paletteGuidId;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
