/*
 * Holds one palette color: its group and name keys, a string resource for its label, and two raw
 * resource ids, enRawRes and ruRawRes. toString shows the label only after setContext has supplied
 * a Context.
 */
package com.meltatix.project.beadsapp.colors;

import android.content.Context;

public class ColorEntry {

    private final String group;
    private final String name;
    private final int labelRes;
    private final int enRawRes;
    private final int ruRawRes;

    private Context context;

    public ColorEntry(String group, String name, int labelRes, int enRawRes, int ruRawRes) {
        this.group = group;
        this.name = name;
        this.labelRes = labelRes;
        this.enRawRes = enRawRes;
        this.ruRawRes = ruRawRes;
    }

    public String getGroup() {
        return group;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public int getEnRawRes() {
        return enRawRes;
    }

    public int getRuRawRes() {
        return ruRawRes;
    }

    @Override
    public String toString() {
        // Without a Context the label id cannot be resolved, so the default Object text is
        // returned instead.
        if (context != null) {
            return this.context.getString(labelRes);
        }
        return super.toString();
    }

}
