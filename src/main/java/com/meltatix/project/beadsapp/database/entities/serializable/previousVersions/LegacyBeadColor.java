/*
 * Three int colour components that LegacyObjectInputStream reads in place of old stored app
 * classes; its field names and int types decide how those stored bytes are read.
 */
package com.meltatix.project.beadsapp.database.entities.serializable.previousVersions;

import java.io.Serializable;

public class LegacyBeadColor implements Serializable {
    private static final long serialVersionUID = 1L;

    private int blue;
    private int green;
    private int red;

    public LegacyBeadColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
