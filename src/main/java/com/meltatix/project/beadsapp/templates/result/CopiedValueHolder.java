/*
 * Stores a shallow copy of the given ArrayList, so later changes to the source list don't reach
 * getValue.
 */
package com.meltatix.project.beadsapp.templates.result;

import java.util.ArrayList;

public class CopiedValueHolder implements ValueHolder {
    private final Object value;

    public CopiedValueHolder(Object value) {
        this.value = new ArrayList<>((ArrayList) value);
    }

    @Override
    public Object getValue() {
        return value;
    }
}
