/*
 * Progress of one work on a scheme: the scheme id, the index of the current run, a percentage,
 * preview bytes and a direction flag. Position and percent are separate fields changed by separate
 * setters, so one does not update the other. Id, scheme id and preview are fixed at construction.
 */
package com.meltatix.project.beadsapp.database.entities;

public class WorkEntity {
    private final String guidId;
    private final String schemeGuidId;
    // "progress" column: position (index of the current run)
    private int position;
    // "progressPercent" column
    private int progressPercent;
    /**
     * The reference is final, but getImage hands out the array itself, so its contents can still
     * be changed.
     */
    private final byte[] previewImage;
    private boolean swapDirection;

    public WorkEntity(String guidId, String schemeGuidId, int position, int progressPercent, byte[] previewImage, boolean swapDirection) {
        this.guidId = guidId;
        this.schemeGuidId = schemeGuidId;
        this.position = position;
        this.progressPercent = progressPercent;
        this.previewImage = previewImage;
        this.swapDirection = swapDirection;
    }

    public String getGuidId() {
        return guidId;
    }

    public String getId() {
        return guidId;
    }

    public String getKey() {
        return guidId;
    }

    public String getSchemeKey() {
        return schemeGuidId;
    }

    public String getSchemeId() {
        return schemeGuidId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getProgress() {
        return progressPercent;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    /**
     * Stored as given, with no clamp to 0..100.
     */
    public void setProgress(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public byte[] getImage() {
        return previewImage;
    }

    public boolean isSwapDirection() {
        return swapDirection;
    }

    public boolean isReversed() {
        return swapDirection;
    }

    /**
     * isSwapDirection, isReversed and setReversed all use this one flag.
     */
    public void setReversed(boolean swapDirection) {
        this.swapDirection = swapDirection;
    }
}
