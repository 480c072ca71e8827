/*
 * Wraps a single ColorBox so it can be passed wherever a ValueHolder is expected.
 */
package com.meltatix.project.beadsapp.templates.result;

import com.meltatix.project.beadsapp.model.ColorBox;

public class BeadHolder implements ValueHolder {
    private final ColorBox bead;

    public BeadHolder(ColorBox bead) {
        this.bead = bead;
    }

    @Override
    public Object getValue() {
        return bead;
    }
}
