/*
 * Holds one cell's fixed id and colour int and its changeable colour name. getColorId returns the
 * same int as getColor, not a separate id.
 */
package com.meltatix.project.beadsapp.database.entities;

public class CellEntity {
    private final String guidId;
    private final int color;
    private String colorName;

    public CellEntity(String guidId, int color, String colorName) {
        this.guidId = guidId;
        this.color = color;
        this.colorName = colorName;
    }

    public String getGuidId() {
        return guidId;
    }

    public int getColor() {
        return color;
    }

    public int getColorId() {
        return color;
    }

    public String getColorName() {
        return colorName;
    }

    /**
     * Only the name can change after construction.
     */
    public void setColorName(String colorName) {
        this.colorName = colorName;
    }
}
