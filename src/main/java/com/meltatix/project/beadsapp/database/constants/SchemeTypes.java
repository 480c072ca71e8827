package com.meltatix.project.beadsapp.database.constants;

import android.content.Context;
import android.text.TextUtils;

import com.meltatix.project.beadsapp.R;

// Palette types stored in palette.paletteType.
public final class SchemeTypes {
    // photo original of a template: read-only, no colours
    private static final String ORIGINAL = "original";
    // scheme derived from the source by reducing its colours
    private static final String GENERATED = "generated";
    // editable source scheme of a template: drawn by hand or imported from a file
    private static final String SOURCE = "source";
    // palette forked from another one when an edited scheme is saved
    private static final String CUSTOM = "custom";
    // palettes offered when creating schemes
    private static final String LIBRARY = "library";
    private static final String SHARED = "shared";
    private static final String FAVORITE = "favorite";
    private static final String SERIES = "series";
    private static final String PRESET = "preset";

    private SchemeTypes() {
    }

    public static String original() {
        return ORIGINAL;
    }

    public static String getOriginalType() {
        return ORIGINAL;
    }

    public static String base() {
        return ORIGINAL;
    }

    public static String stitched() {
        return GENERATED;
    }

    public static String getGeneratedType() {
        return GENERATED;
    }

    public static String blank() {
        return SOURCE;
    }

    public static String source() {
        return SOURCE;
    }

    public static String imported() {
        return SOURCE;
    }

    public static String getSecondaryOriginalType() {
        return SOURCE;
    }

    public static String getEditedType() {
        return SOURCE;
    }

    public static String importedType() {
        return SOURCE;
    }

    public static String draft() {
        return CUSTOM;
    }

    public static String customType() {
        return CUSTOM;
    }

    public static String defaultType() {
        return LIBRARY;
    }

    public static String sharedType() {
        return SHARED;
    }

    public static String favoriteType() {
        return FAVORITE;
    }

    public static String getSeriesType() {
        return SERIES;
    }

    public static String getPresetType() {
        return PRESET;
    }

    // Title shown for a stored palette: the fixed names for a template's source palettes,
    // otherwise the stored title or the type's name.
    public static String resolveTitle(Context context, String type, String storedTitle) {
        if (ORIGINAL.equals(type)) {
            return PaletteNames.getFirstOriginalName();
        }
        if (SOURCE.equals(type)) {
            return PaletteNames.getSecondOriginalName();
        }
        return getDisplayName(context, type, storedTitle);
    }

    public static String getDisplayName(Context context, String type, String title) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return context.getString(getNameRes(type));
    }

    public static String getName(Context context, String type, String title) {
        return getDisplayName(context, type, title);
    }

    private static int getNameRes(String type) {
        if (ORIGINAL.equals(type)) {
            return R.string.scheme_type_original;
        } else if (GENERATED.equals(type)) {
            return R.string.scheme_type_generated;
        } else if (SOURCE.equals(type)) {
            return R.string.scheme_type_source;
        } else if (CUSTOM.equals(type)) {
            return R.string.scheme_type_custom;
        } else if (SHARED.equals(type)) {
            return R.string.scheme_type_shared;
        } else if (FAVORITE.equals(type)) {
            return R.string.scheme_type_favorite;
        } else if (SERIES.equals(type)) {
            return R.string.scheme_type_series;
        } else if (PRESET.equals(type)) {
            return R.string.scheme_type_preset;
        }
        return R.string.scheme_type_library;
    }
}
