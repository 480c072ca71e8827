/*
 * Serializable holder of one mutable int colour; the explicit serialVersionUID keeps the stream
 * identity from depending on the computed default.
 */
package com.meltatix.project.beadsapp.database.entities;

import java.io.Serializable;

public class SchemeDataEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int color;

    public SchemeDataEntity(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
