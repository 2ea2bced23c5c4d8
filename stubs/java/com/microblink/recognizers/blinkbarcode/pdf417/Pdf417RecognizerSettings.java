/*
 * Stand-in for com.microblink.recognizers.blinkbarcode.pdf417.Pdf417RecognizerSettings of the barcode
 * scanning library the SDK was built with (not served): the PDF417 settings the controller sets,
 * whether a barcode without a quiet zone around it may be read.
 */
package com.microblink.recognizers.blinkbarcode.pdf417;

import com.microblink.recognizers.settings.RecognizerSettings;

public class Pdf417RecognizerSettings extends RecognizerSettings {

    private boolean nullQuietZoneAllowed;

    /**
     * Only stored here; the library's scanner acts on it.
     */
    public void setNullQuietZoneAllowed(boolean allowed) {
        this.nullQuietZoneAllowed = allowed;
    }
}
