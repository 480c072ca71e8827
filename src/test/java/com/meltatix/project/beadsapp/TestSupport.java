package com.meltatix.project.beadsapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Shared test helpers: wait for background work that posts back to the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Idles the main looper until the condition holds (background threads get time to run). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that turns true on the
        // last pass still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs whatever the background threads have posted since the last pass,
            // so the condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // The short real sleep lets background threads move on between two idles of the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews under a view, one a line. */
    public static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to its content description, so an icon with no
        // text shows as "[description]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            sb.append('[').append(view.getContentDescription()).append("]\n");
        }
        // The early return skips the children of a hidden group along with the group itself.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
