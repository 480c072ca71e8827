/*
 * Maps template types to their two stored strings and their string resources. Every accessor apart
 * from getGridType returns the cylinder string, so those names are aliases of one value. Lookups
 * in the other direction treat anything that is not cylinder as flat.
 */
package com.meltatix.project.beadsapp.database.constants;

import android.content.Context;
import android.support.annotation.StringRes;

import com.meltatix.project.beadsapp.R;

// Template types stored in template.templateType.
public final class TemplateTypes {
    // rectangular loom or mosaic pattern, worked in serpentine rows
    private static final String FLAT = "flat";
    // bead crochet rope: staggered rows worked in a spiral
    private static final String CYLINDER = "cylinder";

    private TemplateTypes() {
    }

    public static String getGridType() {
        return FLAT;
    }

    public static String defaultType() {
        return CYLINDER;
    }

    public static String getSpiralType() {
        return CYLINDER;
    }

    public static String getStitchedType() {
        return CYLINDER;
    }

    public static String getHarnessType() {
        return CYLINDER;
    }

    public static String getRenderedType() {
        return CYLINDER;
    }

    public static String customLayout() {
        return CYLINDER;
    }

    public static String staggered() {
        return CYLINDER;
    }

    @StringRes
    public static int getFlatTitleRes() {
        return R.string.template_type_flat;
    }

    @StringRes
    public static int getCylinderTitleRes() {
        return R.string.template_type_cylinder;
    }

    @StringRes
    public static int getTitleRes(String type) {
        // Any type other than cylinder, including null or an unknown string, gets the flat title.
        return CYLINDER.equals(type) ? R.string.template_type_cylinder : R.string.template_type_flat;
    }

    @StringRes
    public static int getDescription(String type) {
        // Uses the same two-way choice as getTitleRes, so an unknown type gets the flat
        // description.
        return CYLINDER.equals(type) ? R.string.template_type_cylinder_description : R.string.template_type_flat_description;
    }

    public static String getTypeByTitle(Context context, String title) {
        // Compares against the cylinder title in the current locale, so a title saved under
        // another locale, or any other text, maps to flat.
        return context.getString(R.string.template_type_cylinder).equals(title) ? CYLINDER : FLAT;
    }
}
