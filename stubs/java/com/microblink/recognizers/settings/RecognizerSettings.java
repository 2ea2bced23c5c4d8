/*
 * Stand-in for com.microblink.recognizers.settings.RecognizerSettings of the barcode scanning library
 * the SDK was built with (not served): the settings the controller hands the barcode camera in its
 * intent, so they travel as a Serializable array.
 */
package com.microblink.recognizers.settings;

import java.io.Serializable;

public abstract class RecognizerSettings implements Serializable {
}
