/*
 * Holds the drawable resource id shown with the final message; it stays null until set, and a null
 * id shows no image.
 */
package com.norrilin.mobilesdk.detect;

/**
 * The drawable the barcode camera shows as its final message.
 */
public class FinalDescriptor {

    /**
     * Null means no drawable.
     */
    private Integer resourceId;

    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public Integer getResourceId() {
        return resourceId;
    }
}
