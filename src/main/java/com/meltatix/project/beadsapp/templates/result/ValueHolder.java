/*
 * Common contract for result holders: one getter returning the held object.
 */
package com.meltatix.project.beadsapp.templates.result;

public interface ValueHolder {
    Object getValue();
}
