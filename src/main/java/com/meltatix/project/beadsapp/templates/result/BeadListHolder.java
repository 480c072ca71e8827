/*
 * Wraps a ColorBox list as a ValueHolder; getValue returns the very list given to the constructor,
 * so outside changes stay visible.
 */
package com.meltatix.project.beadsapp.templates.result;

import com.meltatix.project.beadsapp.model.ColorBox;

import java.util.ArrayList;

public class BeadListHolder implements ValueHolder {
    private final ArrayList<ColorBox> items;

    public BeadListHolder(ArrayList<ColorBox> items) {
        this.items = items;
    }

    @Override
    public Object getValue() {
        return items;
    }
}
