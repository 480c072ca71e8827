/*
 * Scheme record linking a fixed template id with a palette id and the palette version it was made
 * with, plus preview bytes and an edited flag. Title, palette link, version, preview and flag can
 * change. Many accessors are aliases: three getters return the id, three the title, two the
 * template id, two the palette id and two the preview.
 */
package com.meltatix.project.beadsapp.database.entities;

public class SchemeEntity {
    private final String guidId;
    private String schemeTitle;
    private final String templateGuidId;
    private String paletteGuidId;
    /**
     * Set independently of paletteGuidId by its own setter, so it holds whatever value was last
     * given.
     */
    private long paletteVersion;
    private byte[] previewImage;
    private boolean isEdited;
    // display only, not stored
    private String paletteName;

    public SchemeEntity(String guidId, String schemeTitle, String templateGuidId, String paletteGuidId, long paletteVersion, byte[] previewImage, boolean isEdited) {
        this.guidId = guidId;
        this.schemeTitle = schemeTitle;
        this.templateGuidId = templateGuidId;
        this.paletteGuidId = paletteGuidId;
        this.paletteVersion = paletteVersion;
        // Keeps the caller's array, not a copy, so later changes to that array show in this
        // entity.
        this.previewImage = previewImage;
        this.isEdited = isEdited;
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

    public String getSchemeTitle() {
        return schemeTitle;
    }

    public String getName() {
        return schemeTitle;
    }

    public String getTitle() {
        return schemeTitle;
    }

    public void setTitle(String schemeTitle) {
        this.schemeTitle = schemeTitle;
    }

    public void setPaletteName(String paletteName) {
        this.paletteName = paletteName;
    }

    public String getTemplateId() {
        return templateGuidId;
    }

    public String getTemplateKey() {
        return templateGuidId;
    }

    public String getPaletteGuidId() {
        return paletteGuidId;
    }

    public String getPaletteId() {
        return paletteGuidId;
    }

    public void setPaletteId(String paletteGuidId) {
        this.paletteGuidId = paletteGuidId;
    }

    public long getPaletteVersion() {
        return paletteVersion;
    }

    public void setPaletteVersion(long paletteVersion) {
        this.paletteVersion = paletteVersion;
    }

    public byte[] getPreviewImage() {
        // Returns the stored array itself; writing into it alters this entity's preview.
        return previewImage;
    }

    public byte[] getImage() {
        return previewImage;
    }

    /**
     * setPreview and setThumbnail both replace the same field.
     */
    public void setPreview(byte[] previewImage) {
        this.previewImage = previewImage;
    }

    public void setThumbnail(byte[] previewImage) {
        this.previewImage = previewImage;
    }

    public boolean isEdited() {
        return isEdited;
    }

    /**
     * Writes the flag read by isEdited.
     */
    public void setModified(boolean isEdited) {
        this.isEdited = isEdited;
    }
}
