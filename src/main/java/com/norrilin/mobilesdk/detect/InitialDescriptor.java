/*
 * Holds the drawable resource id shown with the initial message; it stays null until set, and a
 * null id shows no image.
 */
package com.norrilin.mobilesdk.detect;

/**
 * The drawable the barcode camera shows as its initial message.
 */
public class InitialDescriptor {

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
