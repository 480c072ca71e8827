/*
 * Immutable pair of two raw resource ids, returned unchanged by getEnRes and getRuRes.
 */
package com.meltatix.project.beadsapp.colors;

public class RawResPair {

    private final int enRes;
    private final int ruRes;

    public RawResPair(int enRes, int ruRes) {
        this.enRes = enRes;
        this.ruRes = ruRes;
    }

    public int getEnRes() {
        return enRes;
    }

    public int getRuRes() {
        return ruRes;
    }

}
