/*
 * Callback receiving a captured preview picture's JPEG bytes along with its width, height and
 * format.
 */
package com.norrilin.mobilesdk.detect;

/**
 * Hears the preview's picture: its JPEG bytes, size and format.
 */
public interface PictureTakenListener {

    void processPictureTaken(byte[] data, int width, int height, int format);
}
