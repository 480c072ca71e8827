/*
 * Template record: fixed id with changeable title, type string, height, width and preview bytes.
 * Height doubles as the row count and width as the column count: getHeight and getRows return
 * templateHeight, while getWidth, getColumns and getCols return templateWidth.
 */
package com.meltatix.project.beadsapp.database.entities;

public class TemplateEntity {
    private final String guidId;
    private String title;
    /**
     * Holds a TemplateTypes string; any value other than the cylinder one is shown as flat by
     * TemplateTypes.getTitleRes.
     */
    private String templateType;
    private int templateHeight;
    private int templateWidth;
    private byte[] previewImage;

    public TemplateEntity(String guidId, String title, String templateType, int templateHeight, int templateWidth, byte[] previewImage) {
        this.guidId = guidId;
        this.title = title;
        this.templateType = templateType;
        this.templateHeight = templateHeight;
        this.templateWidth = templateWidth;
        this.previewImage = previewImage;
    }

    public String getGuidId() {
        return guidId;
    }

    public String getId() {
        return guidId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getType() {
        return templateType;
    }

    /**
     * Width and height are not checked against the type or each other here.
     */
    public void setType(String templateType) {
        this.templateType = templateType;
    }

    public int getTemplateHeight() {
        return templateHeight;
    }

    public int getHeight() {
        return templateHeight;
    }

    public int getRows() {
        return templateHeight;
    }

    public void setHeight(int templateHeight) {
        this.templateHeight = templateHeight;
    }

    public int getTemplateWidth() {
        return templateWidth;
    }

    public int getWidth() {
        return templateWidth;
    }

    public int getColumns() {
        return templateWidth;
    }

    public int getCols() {
        return templateWidth;
    }

    public void setWidth(int templateWidth) {
        this.templateWidth = templateWidth;
    }

    public byte[] getPreviewImage() {
        // Returns the stored array itself, so changes to it alter this template's preview.
        return previewImage;
    }

    /**
     * setPreviewImage, setPreview and setThumbnail all replace the same field.
     */
    public void setPreviewImage(byte[] previewImage) {
        this.previewImage = previewImage;
    }

    public void setPreview(byte[] previewImage) {
        this.previewImage = previewImage;
    }

    public void setThumbnail(byte[] previewImage) {
        this.previewImage = previewImage;
    }
}
