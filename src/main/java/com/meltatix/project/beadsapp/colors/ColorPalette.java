/*
 * Builds a fixed catalogue of named colors, each keyed by its packed RGB int and placed in one of
 * ten groups, and uses it to reduce a scheme's raw cell colors to palette names for a work. The
 * constructor fills colorsByRgb group by group and registers each group's label string in
 * groupLabelRes. It then indexes the same entries by name. loadSchemeEntries matches each distinct
 * cell color to its closest catalogue entry and counts how many distinct cell colors land in each
 * group. Where a group got just one, it substitutes the group's base color. It hands each pair to
 * WorkColorEntryDao.insertWorkColorEntry and returns the CellEntity objects that call yields.
 */
package com.meltatix.project.beadsapp.colors;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.meltatix.project.beadsapp.R;
import com.meltatix.project.beadsapp.color.ColorMatcher;
import com.meltatix.project.beadsapp.database.dao.WorkColorEntryDao;
import com.meltatix.project.beadsapp.database.entities.CellEntity;
import com.meltatix.project.beadsapp.database.entities.SchemeDataEntity;
import com.meltatix.project.beadsapp.database.entities.WorkEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class ColorPalette {

    /**
     * Primary index from the opaque color int made by Color.rgb to its entry. The lint suppression
     * keeps Integer keys in a HashMap rather than a SparseArray, and this map is what the matcher
     * receives. Two entries given the same RGB share one key, and the later put replaces the
     * earlier one.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, ColorEntry> colorsByRgb = new HashMap<>();

    /**
     * Secondary index by entry name, filled only from colorsByRgb's values once every group is
     * added. loadSchemeEntries relies on it to find a group's base color, whose name equals the
     * group key.
     */
    private final HashMap<String, ColorEntry> colorsByName = new HashMap<>();

    /**
     * Maps each group key, such as RED, to the string resource for its display label. It is
     * written once per add method and otherwise only read through getGroupLabelRes.
     */
    private final HashMap<String, Integer> groupLabelRes = new HashMap<>();

    /**
     * Each add method registers a group label and its entries. The name index is built last
     * because it copies whatever colorsByRgb holds at that moment, so an entry added after the
     * loop would be reachable by RGB but not by name.
     */
    @SuppressLint("UseSparseArrays")
    public ColorPalette() {
        addRedColors();
        addPinkColors();
        addOrangeColors();
        addYellowColors();
        addPurpleColors();
        addGreenColors();
        addBlueColors();
        addBrownColors();
        addWhiteColors();
        addGrayColors();

        for (ColorEntry colorEntry : colorsByRgb.values()) {
            colorsByName.put(colorEntry.getName(), colorEntry);
        }
    }

    /**
     * RED group, with base entry RED (255, 0, 0). Color.rgb yields an opaque color int, so that
     * key is 0xFFFF0000, and every key below is built the same way. As in each group, the group
     * label resource is the same one the base entry uses.
     */
    private void addRedColors() {
        groupLabelRes.put("RED", R.string.color_red);

        int indianred = Color.rgb(205, 92, 92);
        colorsByRgb.put(indianred, new ColorEntry(
                "RED",
                "INDIANRED",
                R.string.color_indianred,
                R.raw.indianred_en,
                R.raw.indianred_ru));

        int red = Color.rgb(255, 0, 0);
        colorsByRgb.put(red, new ColorEntry(
                "RED",
                "RED",
                R.string.color_red,
                R.raw.red_en,
                R.raw.red_ru));

        int firebrick = Color.rgb(178, 34, 34);
        colorsByRgb.put(firebrick, new ColorEntry(
                "RED",
                "FIREBRICK",
                R.string.color_firebrick,
                R.raw.firebrick_en,
                R.raw.firebrick_ru));

        int darkred = Color.rgb(139, 0, 0);
        colorsByRgb.put(darkred, new ColorEntry(
                "RED",
                "DARKRED",
                R.string.color_darkred,
                R.raw.darkred_en,
                R.raw.darkred_ru));
    }

    /**
     * PINK group; its base entry PINK (255, 192, 203) is what a scheme with a single pink-group
     * color is saved as, even when that color matched DEEPPINK.
     */
    private void addPinkColors() {
        groupLabelRes.put("PINK", R.string.color_pink);

        int pink = Color.rgb(255, 192, 203);
        colorsByRgb.put(pink, new ColorEntry(
                "PINK",
                "PINK",
                R.string.color_pink,
                R.raw.pink_en,
                R.raw.pink_ru));

        int lightpink = Color.rgb(255, 182, 193);
        colorsByRgb.put(lightpink, new ColorEntry(
                "PINK",
                "LIGHTPINK",
                R.string.color_lightpink,
                R.raw.lightpink_en,
                R.raw.lightpink_ru));

        int hotpink = Color.rgb(255, 105, 180);
        colorsByRgb.put(hotpink, new ColorEntry(
                "PINK",
                "HOTPINK",
                R.string.color_hotpink,
                R.raw.hotpink_en,
                R.raw.hotpink_ru));

        int deeppink = Color.rgb(255, 20, 147);
        colorsByRgb.put(deeppink, new ColorEntry(
                "PINK",
                "DEEPPINK",
                R.string.color_deeppink,
                R.raw.deeppink_en,
                R.raw.deeppink_ru));

    }

    /**
     * ORANGE group. The base entry ORANGE is added last here, which does not matter, since the
     * fallback in loadSchemeEntries looks it up by name, not by position. A scheme whose only
     * orange-group match is ORANGERED is therefore saved as ORANGE.
     */
    private void addOrangeColors() {
        groupLabelRes.put("ORANGE", R.string.color_orange);

        int coral = Color.rgb(255, 127, 80);
        colorsByRgb.put(coral, new ColorEntry(
                "ORANGE",
                "CORAL",
                R.string.color_coral,
                R.raw.coral_en,
                R.raw.coral_ru));

        int orangered = Color.rgb(255, 69, 0);
        colorsByRgb.put(orangered, new ColorEntry(
                "ORANGE",
                "ORANGERED",
                R.string.color_orangered,
                R.raw.orangered_en,
                R.raw.orangered_ru));

        int darkorange = Color.rgb(255, 140, 0);
        colorsByRgb.put(darkorange, new ColorEntry(
                "ORANGE",
                "DARKORANGE",
                R.string.color_darkorange,
                R.raw.darkorange_en,
                R.raw.darkorange_ru));

        int orange = Color.rgb(255, 165, 0);
        colorsByRgb.put(orange, new ColorEntry(
                "ORANGE",
                "ORANGE",
                R.string.color_orange,
                R.raw.orange_en,
                R.raw.orange_ru));


    }

    /**
     * YELLOW group of six entries, including GOLD, KHAKI and DARKKHAKI. Group membership alone
     * drives the fallback, so a lone DARKKHAKI match is stored under the name YELLOW.
     */
    private void addYellowColors() {
        groupLabelRes.put("YELLOW", R.string.color_yellow);

        int gold = Color.rgb(255, 215, 0);
        colorsByRgb.put(gold, new ColorEntry(
                "YELLOW",
                "GOLD",
                R.string.color_gold,
                R.raw.gold_en,
                R.raw.gold_ru));

        int yellow = Color.rgb(255, 255, 0);
        colorsByRgb.put(yellow, new ColorEntry(
                "YELLOW",
                "YELLOW",
                R.string.color_yellow,
                R.raw.yellow_en,
                R.raw.yellow_ru));

        int lightyellow = Color.rgb(255, 255, 224);
        colorsByRgb.put(lightyellow, new ColorEntry(
                "YELLOW",
                "LIGHTYELLOW",
                R.string.color_lightyellow,
                R.raw.lightyellow_en,
                R.raw.lightyellow_ru));

        int lemon = Color.rgb(255, 250, 205);
        colorsByRgb.put(lemon, new ColorEntry(
                "YELLOW",
                "LEMON",
                R.string.color_lemon,
                R.raw.lemon_en,
                R.raw.lemon_ru));

        int khaki = Color.rgb(240, 230, 140);
        colorsByRgb.put(khaki, new ColorEntry(
                "YELLOW",
                "KHAKI",
                R.string.color_khaki,
                R.raw.khaki_en,
                R.raw.khaki_ru));

        int darkkhaki = Color.rgb(189, 183, 107);
        colorsByRgb.put(darkkhaki, new ColorEntry(
                "YELLOW",
                "DARKKHAKI",
                R.string.color_dark_khaki,
                R.raw.dark_khaki_en,
                R.raw.dark_khaki_ru));

    }

    /**
     * PURPLE group of seven entries but six distinct keys, because two of them are given the same
     * RGB value.
     */
    private void addPurpleColors() {
        groupLabelRes.put("PURPLE", R.string.color_purple);

        int plum = Color.rgb(221, 160, 221);
        colorsByRgb.put(plum, new ColorEntry(
                "PURPLE",
                "PLUM",
                R.string.color_plum,
                R.raw.plum_en,
                R.raw.plum_ru));

        int violet = Color.rgb(238, 130, 238);
        colorsByRgb.put(violet, new ColorEntry(
                "PURPLE",
                "VIOLET",
                R.string.color_violet,
                R.raw.violet_en,
                R.raw.violet_ru));

        int fuchsia = Color.rgb(255, 0, 255);
        colorsByRgb.put(fuchsia, new ColorEntry(
                "PURPLE",
                "FUCHSIA",
                R.string.color_fuchsia,
                R.raw.fuchsia_en,
                R.raw.fuchsia_ru));

        // This is the same (255, 0, 255) as FUCHSIA above, so this put replaces that entry under
        // the shared key. Only MAGENTA stays in colorsByRgb, and therefore only MAGENTA reaches
        // colorsByName.
        int magenta = Color.rgb(255, 0, 255);
        colorsByRgb.put(magenta, new ColorEntry(
                "PURPLE",
                "MAGENTA",
                R.string.color_magenta,
                R.raw.magenta_en,
                R.raw.magenta_ru));

        int darkviolet = Color.rgb(148, 0, 211);
        colorsByRgb.put(darkviolet, new ColorEntry(
                "PURPLE",
                "DARKVIOLET",
                R.string.color_darkviolet,
                R.raw.darkviolet_en,
                R.raw.darkviolet_ru));

        int purple = Color.rgb(128, 0, 128);
        colorsByRgb.put(purple, new ColorEntry(
                "PURPLE",
                "PURPLE",
                R.string.color_purple,
                R.raw.purple_en,
                R.raw.purple_ru));

        int indigo = Color.rgb(75, 0, 130);
        colorsByRgb.put(indigo, new ColorEntry(
                "PURPLE",
                "INDIGO",
                R.string.color_indigo,
                R.raw.indigo_en,
                R.raw.indigo_ru));

    }

    /**
     * GREEN group. Its base is GREEN (0, 128, 0) rather than LIME (0, 255, 0), so a scheme with
     * one green-group color, even one matched to LIME, is saved as GREEN.
     */
    private void addGreenColors() {
        groupLabelRes.put("GREEN", R.string.color_green);

        int lime = Color.rgb(0, 255, 0);
        colorsByRgb.put(lime, new ColorEntry(
                "GREEN",
                "LIME",
                R.string.color_lime,
                R.raw.lime_en,
                R.raw.lime_ru));

        int lightgreen = Color.rgb(144, 238, 144);
        colorsByRgb.put(lightgreen, new ColorEntry(
                "GREEN",
                "LIGHTGREEN",
                R.string.color_lightgreen,
                R.raw.lightgreen_en,
                R.raw.lightgreen_ru));

        int seagreen = Color.rgb(46, 139, 87);
        colorsByRgb.put(seagreen, new ColorEntry(
                "GREEN",
                "SEAGREEN",
                R.string.color_seagreen,
                R.raw.seagreen_en,
                R.raw.seagreen_ru));

        int green = Color.rgb(0, 128, 0);
        colorsByRgb.put(green, new ColorEntry(
                "GREEN",
                "GREEN",
                R.string.color_green,
                R.raw.green_en,
                R.raw.green_ru));

        int darkgreen = Color.rgb(0, 100, 0);
        colorsByRgb.put(darkgreen, new ColorEntry(
                "GREEN",
                "DARKGREEN",
                R.string.color_darkgreen,
                R.raw.darkgreen_en,
                R.raw.dark_green_ru));

        int olive = Color.rgb(128, 128, 0);
        colorsByRgb.put(olive, new ColorEntry(
                "GREEN",
                "OLIVE",
                R.string.color_olive,
                R.raw.olive_en,
                R.raw.olive_ru));

        int darkolivegreen = Color.rgb(85, 107, 47);
        colorsByRgb.put(darkolivegreen, new ColorEntry(
                "GREEN",
                "DARKOLIVEGREEN",
                R.string.color_dark_olive,
                R.raw.dark_olive_en,
                R.raw.dark_olive_ru));

    }

    /**
     * BLUE group, the largest here with ten entries, including the cyan and turquoise shades.
     * Since counts are per group, two distinct cell colors matched to CYAN and DARKBLUE keep those
     * names, while a single one falls back to BLUE.
     */
    private void addBlueColors() {
        groupLabelRes.put("BLUE", R.string.color_blue);

        int cyan = Color.rgb(0, 255, 255);
        colorsByRgb.put(cyan, new ColorEntry(
                "BLUE",
                "CYAN",
                R.string.color_cyan,
                R.raw.cyan_en,
                R.raw.cyan_ru));

        int lightcyan = Color.rgb(224, 255, 255);
        colorsByRgb.put(lightcyan, new ColorEntry(
                "BLUE",
                "LIGHTCYAN",
                R.string.color_light_cyan,
                R.raw.light_cyan_en,
                R.raw.light_cyan_ru));

        int turquoise = Color.rgb(64, 224, 208);
        colorsByRgb.put(turquoise, new ColorEntry(
                "BLUE",
                "TURQUOISE",
                R.string.color_turquoise,
                R.raw.turquoise_en,
                R.raw.turquoise_ru));

        int mediumturquoise = Color.rgb(72, 209, 204);
        colorsByRgb.put(mediumturquoise, new ColorEntry(
                "BLUE",
                "MEDIUMTURQUOISE",
                R.string.color_medium_turquoise,
                R.raw.medium_turquoise_en,
                R.raw.medium_turquoise_ru));

        int darkturquoise = Color.rgb(0, 206, 209);
        colorsByRgb.put(darkturquoise, new ColorEntry(
                "BLUE",
                "DARKTURQUOISE",
                R.string.color_dark_turquoise,
                R.raw.dark_turquoise_en,
                R.raw.dark_turquoise_ru));

        int cadetblue = Color.rgb(95, 158, 160);
        colorsByRgb.put(cadetblue, new ColorEntry(
                "BLUE",
                "CADETBLUE",
                R.string.color_cadet_blue,
                R.raw.cadet_blue_en,
                R.raw.cadet_blue_ru));

        int lightblue = Color.rgb(173, 216, 230);
        colorsByRgb.put(lightblue, new ColorEntry(
                "BLUE",
                "LIGHTBLUE",
                R.string.color_light_blue,
                R.raw.light_blue_en,
                R.raw.light_blue_ru));

        int skyblue = Color.rgb(135, 206, 235);
        colorsByRgb.put(skyblue, new ColorEntry(
                "BLUE",
                "SKYBLUE",
                R.string.color_sky_blue,
                R.raw.sky_blue_en,
                R.raw.sky_blue_ru));

        int blue = Color.rgb(0, 0, 255);
        colorsByRgb.put(blue, new ColorEntry(
                "BLUE",
                "BLUE",
                R.string.color_blue,
                R.raw.blue_en,
                R.raw.blue_ru));

        int darkblue = Color.rgb(0, 0, 128);
        colorsByRgb.put(darkblue, new ColorEntry(
                "BLUE",
                "DARKBLUE",
                R.string.color_dark_blue,
                R.raw.dark_blue_en,
                R.raw.dark_blue_ru));

    }

    /**
     * BROWN group, which also holds the pale CORNSILK and WHEAT and the red-toned MAROON. A lone
     * CORNSILK match is therefore saved as BROWN.
     */
    private void addBrownColors() {
        groupLabelRes.put("BROWN", R.string.color_brown);

        int cornsilk = Color.rgb(255, 248, 220);
        colorsByRgb.put(cornsilk, new ColorEntry(
                "BROWN",
                "CORNSILK",
                R.string.color_cornsilk,
                R.raw.cornsilk_en,
                R.raw.cornsilk_ru));

        int wheat = Color.rgb(245, 222, 179);
        colorsByRgb.put(wheat, new ColorEntry(
                "BROWN",
                "WHEAT",
                R.string.color_wheat,
                R.raw.wheat_en,
                R.raw.wheat_ru));

        int goldenrod = Color.rgb(218, 165, 32);
        colorsByRgb.put(goldenrod, new ColorEntry(
                "BROWN",
                "GOLDENROD",
                R.string.color_goldenrod,
                R.raw.goldenrod_en,
                R.raw.goldenrod_ru));

        int darkgoldenrod = Color.rgb(184, 134, 11);
        colorsByRgb.put(darkgoldenrod, new ColorEntry(
                "BROWN",
                "DARKGOLDENROD",
                R.string.color_darkgoldenrod,
                R.raw.dark_goldenrod_en,
                R.raw.dark_goldenrod_ru));

        int chocolate = Color.rgb(210, 105, 30);
        colorsByRgb.put(chocolate, new ColorEntry(
                "BROWN",
                "CHOCOLATE",
                R.string.color_chocolate,
                R.raw.chocolate_en,
                R.raw.chocolate_ru));

        int brown = Color.rgb(165, 42, 42);
        colorsByRgb.put(brown, new ColorEntry(
                "BROWN",
                "BROWN",
                R.string.color_brown,
                R.raw.brown_en,
                R.raw.brown_ru));

        int maroon = Color.rgb(128, 0, 0);
        colorsByRgb.put(maroon, new ColorEntry(
                "BROWN",
                "MAROON",
                R.string.color_maroon,
                R.raw.maroon_en,
                R.raw.maroon_ru));

    }

    /**
     * WHITE group of near-white tints. WHITE (255, 255, 255) is the base entry used when the group
     * gets exactly one match.
     */
    private void addWhiteColors() {
        groupLabelRes.put("WHITE", R.string.color_white);

        int white = Color.rgb(255, 255, 255);
        colorsByRgb.put(white, new ColorEntry(
                "WHITE",
                "WHITE",
                R.string.color_white,
                R.raw.white_en,
                R.raw.white_ru));

        int snow = Color.rgb(255, 250, 250);
        colorsByRgb.put(snow, new ColorEntry(
                "WHITE",
                "SNOW",
                R.string.color_snow,
                R.raw.snow_en,
                R.raw.snow_ru));

        int honeydew = Color.rgb(240, 255, 240);
        colorsByRgb.put(honeydew, new ColorEntry(
                "WHITE",
                "HONEYDEW",
                R.string.color_honeydew,
                R.raw.honeydew_en,
                R.raw.honeydew_ru));

        int azure = Color.rgb(240, 255, 255);
        colorsByRgb.put(azure, new ColorEntry(
                "WHITE",
                "AZURE",
                R.string.color_azure,
                R.raw.azure_en,
                R.raw.azure_ru));

        int beige = Color.rgb(245, 245, 220);
        colorsByRgb.put(beige, new ColorEntry(
                "WHITE",
                "BEIGE",
                R.string.color_beige,
                R.raw.beige_en,
                R.raw.beige_ru));

        int ivory = Color.rgb(255, 255, 240);
        colorsByRgb.put(ivory, new ColorEntry(
                "WHITE",
                "IVORY",
                R.string.color_ivory,
                R.raw.ivory_en,
                R.raw.ivory_ru));

    }

    /**
     * GRAY group. It also holds BLACK (0, 0, 0), so a scheme whose only gray-group color is black
     * stores it under GRAY.
     */
    private void addGrayColors() {
        groupLabelRes.put("GRAY", R.string.color_gray);

        int lightgray = Color.rgb(211, 211, 211);
        colorsByRgb.put(lightgray, new ColorEntry(
                "GRAY",
                "LIGHTGRAY",
                R.string.color_light_gray,
                R.raw.light_gray_en,
                R.raw.light_gray_ru));

        int silver = Color.rgb(192, 192, 192);
        colorsByRgb.put(silver, new ColorEntry(
                "GRAY",
                "SILVER",
                R.string.color_silver,
                R.raw.silver_en,
                R.raw.silver_ru));

        int darkgray = Color.rgb(169, 169, 169);
        colorsByRgb.put(darkgray, new ColorEntry(
                "GRAY",
                "DARKGRAY",
                R.string.color_dark_gray,
                R.raw.dark_gray_en,
                R.raw.dark_gray_ru));

        int gray = Color.rgb(128, 128, 128);
        colorsByRgb.put(gray, new ColorEntry(
                "GRAY",
                "GRAY",
                R.string.color_gray,
                R.raw.gray_en,
                R.raw.gray_ru));

        int dimgray = Color.rgb(105, 105, 105);
        colorsByRgb.put(dimgray, new ColorEntry(
                "GRAY",
                "DIMGRAY",
                R.string.color_dim_gray,
                R.raw.dim_gray_en,
                R.raw.dim_gray_ru));

        int black = Color.rgb(0, 0, 0);
        colorsByRgb.put(black, new ColorEntry(
                "GRAY",
                "BLACK",
                R.string.color_black,
                R.raw.black_en,
                R.raw.black_ru));

    }

    /**
     * Maps the cells of one scheme to palette names and writes one record per distinct cell color
     * for the given work. The records come back in HashMap key order, not cell order. An empty
     * list yields an empty result and no database writes. Only work.getId() is read from the work.
     */
    public ArrayList<CellEntity> loadSchemeEntries(SQLiteDatabase db, WorkEntity work, ArrayList<SchemeDataEntity> schemeDataEntities) {
        // Maps each distinct raw cell color to its matched entry. Keying by raw color means each
        // color is matched and counted once, however many cells use it.
        HashMap<Integer, ColorEntry> detectedColorsRgb = new HashMap<>();
        // Group key to the number of distinct raw colors matched into that group. Two raw colors
        // matched to the same entry count as two.
        HashMap<String, Integer> countColorsInGroup = new HashMap<>();

        for (SchemeDataEntity cell : schemeDataEntities) {
            int colorRgb = cell.getColor();
            // Skipping colors already seen keeps the counts per distinct color rather than per
            // cell: cells A, A, B count A once.
            if (!detectedColorsRgb.containsKey(colorRgb)) {
                // The returned int is used as a key into colorsByRgb to fetch the matched entry.
                int bestMatch = ColorMatcher.findClosestColor(getColorsByRgb(), colorRgb);
                ColorEntry bestColor = getColorsByRgb().get(bestMatch);
                detectedColorsRgb.put(colorRgb, bestColor);

                // Increments the group's count, starting it at 1 the first time the group appears.
                if (countColorsInGroup.containsKey(bestColor.getGroup())) {
                    int count = countColorsInGroup.get(bestColor.getGroup());
                    countColorsInGroup.remove(bestColor.getGroup());
                    countColorsInGroup.put(bestColor.getGroup(), count + 1);
                } else {
                    countColorsInGroup.put(bestColor.getGroup(), 1);
                }
            }
        }

        ArrayList<CellEntity> workColors = new ArrayList<>();

        // Second pass: the group counts are complete only after the first loop, so the fallback
        // decision has to wait until here.
        for (Integer rgbKey : detectedColorsRgb.keySet()) {
            ColorEntry color = detectedColorsRgb.get(rgbKey);
            
            // Example: raw X matches FIREBRICK, Y matches SKYBLUE and Z matches DARKBLUE, giving
            // RED=1 and BLUE=2. X is saved as RED, while Y and Z keep SKYBLUE and DARKBLUE. Every
            // group defined above has an entry named after it, so this lookup finds one.
            if (countColorsInGroup.get(color.getGroup()) == 1) {
                color = getColorsByName().get(color.getGroup()); //found base color in the group with only one color, override the color by base to make it more general
            }

            // The stored pair is the raw rgbKey, not the palette's own RGB, together with the
            // chosen name. The returned CellEntity is collected for the caller.
            CellEntity workColorEntry = WorkColorEntryDao.insertWorkColorEntry(db, work.getId(), rgbKey, color.getName());
            workColors.add(workColorEntry);
        }

        return workColors;
    }

    /**
     * Returns the live map itself; callers that modify it change the candidate set
     * loadSchemeEntries matches against.
     */
    public HashMap<Integer, ColorEntry> getColorsByRgb() {
        return colorsByRgb;
    }

    /**
     * Also the live map; loadSchemeEntries reads base colors from it by group name.
     */
    public HashMap<String, ColorEntry> getColorsByName() {
        return colorsByName;
    }

    /**
     * Group key to label string resource, as registered by the add methods.
     */
    public HashMap<String, Integer> getGroupLabelRes() {
        return groupLabelRes;
    }

}
