package com.meltatix.project.beadsapp.database.constants;

// Fixed titles of a template's own source palettes (SchemeTypes.resolveTitle returns them).
public final class PaletteNames {
    private static final String FIRST_ORIGINAL_NAME = "Original";
    private static final String SECOND_ORIGINAL_NAME = "Source";

    private PaletteNames() {
    }

    // title of the photo original palette
    public static String getFirstOriginalName() {
        return FIRST_ORIGINAL_NAME;
    }

    // title of the source palette of a drawn or imported scheme
    public static String getSecondOriginalName() {
        return SECOND_ORIGINAL_NAME;
    }
}
