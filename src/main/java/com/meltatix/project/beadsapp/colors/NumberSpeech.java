/*
 * Single, lazily built holder of raw resource pairs for spoken number parts, looked up by their
 * decimal text. Three maps cover the digits 0 to 9, the values 10 to 19 with the round tens 20 to
 * 90, and the round hundreds 100 to 900. Two separate pairs cover the thousand words. No number is
 * assembled here; the getters hand out the maps and pairs as they are.
 */
package com.meltatix.project.beadsapp.colors;

import com.meltatix.project.beadsapp.R;

import java.util.HashMap;

public class NumberSpeech {

    /**
     * Created on the first getInstance call and reused afterwards, so the three fill methods run
     * once for the class.
     */
    private static NumberSpeech instance;

    /**
     * Keys are plain decimal strings such as "7", so a lookup needs that exact text; "07" finds
     * nothing.
     */
    private final HashMap<String, RawResPair> onesRes = new HashMap<>();
    /**
     * Holds "10" to "19" plus "20", "30" up to "90". A value such as "25" has no key here.
     */
    private final HashMap<String, RawResPair> tensRes = new HashMap<>();
    /**
     * Only whole hundreds are keys, "100" to "900".
     */
    private final HashMap<String, RawResPair> hundredsRes = new HashMap<>();
    /**
     * The two thousand forms are separate pairs rather than map entries, each exposed by its own
     * getter.
     */
    private final RawResPair thousandRes = new RawResPair(R.raw.thousand_en, R.raw.thousand_ru);
    private final RawResPair thousandsRes = new RawResPair(R.raw.thousands_en, R.raw.thousands_ru);

    private NumberSpeech() {
        addOnes();
        addTens();
        addHundreds();
    }

    /**
     * Returns the one shared instance, building it and its maps on the first call.
     */
    public static NumberSpeech getInstance() {
        if (instance == null) {
            instance = new NumberSpeech();
        }
        return instance;
    }

    private void addOnes() {
        onesRes.put("0", new RawResPair(R.raw.zero_en, R.raw.zero_ru));
        onesRes.put("1", new RawResPair(R.raw.one_en, R.raw.one_ru));
        onesRes.put("2", new RawResPair(R.raw.two_en, R.raw.two_ru));
        onesRes.put("3", new RawResPair(R.raw.three_en, R.raw.three_ru));
        onesRes.put("4", new RawResPair(R.raw.four_en, R.raw.four_ru));
        onesRes.put("5", new RawResPair(R.raw.five_en, R.raw.five_ru));
        onesRes.put("6", new RawResPair(R.raw.six_en, R.raw.six_ru));
        onesRes.put("7", new RawResPair(R.raw.seven_en, R.raw.seven_ru));
        onesRes.put("8", new RawResPair(R.raw.eight_en, R.raw.eight_ru));
        onesRes.put("9", new RawResPair(R.raw.nine_en, R.raw.nine_ru));

    }

    /**
     * Mixes the teens with the round tens in one map; both are two-character keys, so there is no
     * overlap with onesRes or hundredsRes.
     */
    private void addTens() {
        tensRes.put("10", new RawResPair(R.raw.ten_en, R.raw.ten_ru));
        tensRes.put("11", new RawResPair(R.raw.eleven_en, R.raw.eleven_ru));
        tensRes.put("12", new RawResPair(R.raw.twelve_en, R.raw.twelve_ru));
        tensRes.put("13", new RawResPair(R.raw.thirteen_en, R.raw.thirteen_ru));
        tensRes.put("14", new RawResPair(R.raw.fourteen_en, R.raw.fourteen_ru));
        tensRes.put("15", new RawResPair(R.raw.fifteen_en, R.raw.fifteen_ru));
        tensRes.put("16", new RawResPair(R.raw.sixteen_en, R.raw.sixteen_ru));
        tensRes.put("17", new RawResPair(R.raw.seventeen_en, R.raw.seventeen_ru));
        tensRes.put("18", new RawResPair(R.raw.eighteen_en, R.raw.eighteen_ru));
        tensRes.put("19", new RawResPair(R.raw.nineteen_en, R.raw.nineteen_ru));
        tensRes.put("20", new RawResPair(R.raw.twenty_en, R.raw.twenty_ru));
        tensRes.put("30", new RawResPair(R.raw.thirty_en, R.raw.thirty_ru));
        tensRes.put("40", new RawResPair(R.raw.fourty_en, R.raw.fourty_ru));
        tensRes.put("50", new RawResPair(R.raw.fifty_en, R.raw.fifty_ru));
        tensRes.put("60", new RawResPair(R.raw.sixty_en, R.raw.sixty_ru));
        tensRes.put("70", new RawResPair(R.raw.seventy_en, R.raw.seventy_ru));
        tensRes.put("80", new RawResPair(R.raw.eighty_en, R.raw.eighty_ru));
        tensRes.put("90", new RawResPair(R.raw.ninety_en, R.raw.ninety_ru));
    }

    private void addHundreds() {
        hundredsRes.put("100", new RawResPair(R.raw.one_hundred_en, R.raw.one_hundred_ru));
        hundredsRes.put("200", new RawResPair(R.raw.two_hundred_en, R.raw.two_hundred_ru));
        hundredsRes.put("300", new RawResPair(R.raw.three_hundred_en, R.raw.three_hundred_ru));
        hundredsRes.put("400", new RawResPair(R.raw.four_hundred_en, R.raw.four_hundred_ru));
        hundredsRes.put("500", new RawResPair(R.raw.five_hundred_en, R.raw.five_hundred_ru));
        hundredsRes.put("600", new RawResPair(R.raw.six_hundred_en, R.raw.six_hundred_ru));
        hundredsRes.put("700", new RawResPair(R.raw.seven_hundred_en, R.raw.seven_hundred_ru));
        hundredsRes.put("800", new RawResPair(R.raw.eight_hundred_en, R.raw.eight_hundred_ru));
        hundredsRes.put("900", new RawResPair(R.raw.nine_hundred_en, R.raw.nine_hundred_ru));
    }

    /**
     * These getters return the internal maps themselves, so a caller's change is seen by every
     * later user of the singleton.
     */
    public HashMap<String, RawResPair> getOnesRes() {
        return onesRes;
    }

    public HashMap<String, RawResPair> getTensRes() {
        return tensRes;
    }

    public HashMap<String, RawResPair> getHundredsRes() {
        return hundredsRes;
    }

    public RawResPair getThousandRes() {
        return thousandRes;
    }

    public RawResPair getThousandsRes() {
        return thousandsRes;
    }

}
