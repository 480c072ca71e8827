/*
 * Palette record: fixed id and type string, with changeable title, version and colour count
 * coefficient. getId, getName, getType, getSchemeType and getToleranceLevel are aliases returning
 * the same fields as getGuidId, getTitle, getPaletteType and getColorCountCoefficient.
 */
package com.meltatix.project.beadsapp.database.entities;

public class Palette {
    private final String guidId;
    private String title;
    private final String paletteType;
    private long version;
    private int colorCountCoefficient;

    public Palette(String guidId, String title, String paletteType, long version, int colorCountCoefficient) {
        this.guidId = guidId;
        this.title = title;
        // Holds one of the SchemeTypes strings.
        this.paletteType = paletteType;
        this.version = version;
        this.colorCountCoefficient = colorCountCoefficient;
    }

    public String getGuidId() {
        return guidId;
    }

    public String getId() {
        return guidId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }

    public String getPaletteType() {
        return paletteType;
    }

    public String getType() {
        return paletteType;
    }

    public String getSchemeType() {
        return paletteType;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getColorCountCoefficient() {
        return colorCountCoefficient;
    }

    public int getToleranceLevel() {
        return colorCountCoefficient;
    }

    /**
     * Despite its name this setter writes colorCountCoefficient.
     */
    public void setToleranceLevel(int colorCountCoefficient) {
        this.colorCountCoefficient = colorCountCoefficient;
    }

    /**
     * Returns the title, so anything showing the palette through toString displays its title, or
     * null when the title is null.
     */
    @Override
    public String toString() {
        return title;
    }
}
