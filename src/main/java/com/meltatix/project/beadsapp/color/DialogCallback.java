/*
 * Callback interface whose nine hooks all default to doing nothing, so an implementer overrides
 * only the outcomes it reacts to.
 */
package com.meltatix.project.beadsapp.color;

public interface DialogCallback {

    default void onSuccess() {
    }

    default void onFailure() {
    }

    default void onComplete() {
    }

    default void onCancel() {
    }

    default void onChanged() {
    }

    default void onDataChanged() {
    }

    default void onConfirm() {
    }

    default void onPositive() {
    }

    default void onNegative() {
    }
}
