/*
 * Turns camera frame bytes into Bitmaps, rotates Bitmaps and rewrites JPEG density fields.
 * decodeFrame picks the path. When width or height is zero, the data is decoded as an encoded
 * image. Otherwise it is converted from YUV, through the cvlib Converter when no SDK context
 * exists or through a RenderScript YUV-to-RGB intrinsic when one does, with encoded decoding as
 * the fallback for a null result. The RenderScript context is created once and cached in a static
 * field. The script, type builders and allocations are also static and are rebuilt on every
 * conversion, so all callers share them.
 */
package com.norrilin.mobilesdk.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

import cvlib.zcard.Converter;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class ImageProcessing {

    /**
     * Created on first use by getRenderScript and never reset here.
     */
    private static RenderScript renderScript;
    private static ScriptIntrinsicYuvToRGB yuvToRgbScript;

    private static Type.Builder inputTypeBuilder;
    private static Type.Builder outputTypeBuilder;
    private static Allocation inputAllocation;
    private static Allocation outputAllocation;

    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * Returns the cached context whatever context is passed. A null context or a creation failure
     * yields null only while nothing is cached.
     */
    private static RenderScript getRenderScript(Context context) {
        if (renderScript != null) {
            return renderScript;
        }
        if (context == null) {
            return null;
        }
        try {
            renderScript = RenderScript.create(context);
            return renderScript;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when no RenderScript context exists or creation throws.
     */
    private static ScriptIntrinsicYuvToRGB createYuvToRgbScript() {
        try {
            if (renderScript != null) {
                return ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * inputTypeBuilder must be set before this is called; returns null on failure.
     */
    private static Allocation createInputAllocation() {
        try {
            return Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rotates around the origin with filtering; createBitmap sizes the result to the rotated
     * bounds, so a 90 degree turn makes 400x300 into 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Set JPEG Resolution.
     */
    public static Bitmap setJpegResolution(Bitmap bitmap, int type) {
        // Round-trips the bitmap through JPEG at quality 100 so the density bytes can be written
        // into the encoded header, then decodes the patched bytes.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            final byte[] imageBytes = baos.toByteArray();
            // The length check guarantees that offsets 13 through 17 exist.
            if (imageBytes != null && imageBytes.length > 17) {
                // The width used to choose the dpi comes from the SDK controller, not from the
                // bitmap.
                int imageWidth = NorrilinAndroidMobileSDKController.getInstance().getWidth();
                int dpi;
                // Type 0 gives 370 for width 1250, 600 for 2024 and 300 otherwise; type 1 gives
                // 444 for 1500 and 300 otherwise; any other type gives 300.
                if (type == 0) {
                    if (imageWidth == 1250) {
                        dpi = 370;
                    } else if (imageWidth == 2024) {
                        dpi = 600;
                    } else {
                        dpi = 300;
                    }
                } else if (type == 1) {
                    if (imageWidth == 1500) {
                        dpi = 444;
                    } else {
                        dpi = 300;
                    }
                } else {
                    dpi = 300;
                }
                //the density unit: dots per inch
                imageBytes[13] = 1;
                //the horizontal pixel density in dots per inch
                byte highByteOfDpi = (byte) (dpi >> 8);
                // Each density is stored big-endian in two bytes: 370 becomes high byte 1 and low
                // byte 114, since 1×256 + 114 = 370. The same pair is written for the horizontal
                // and vertical densities.
                imageBytes[14] = highByteOfDpi;
                byte lowByteOfDpi = (byte) (dpi & 0xFF);
                imageBytes[15] = lowByteOfDpi;
                //the vertical pixel density in dots per inch
                imageBytes[16] = highByteOfDpi;
                imageBytes[17] = lowByteOfDpi;
            }
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        // A null bitmap is returned as null.
        return bitmap;
    }

    /**
     * A zero width or height marks data as an already encoded image.
     */
    public static Bitmap decodeFrame(byte[] data, int width, int height) {
        Bitmap bitmap;
        if (width == 0 || height == 0) { // Without dimensions, decode as an encoded image
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            // Without an SDK context, the cvlib converter handles the YUV data.
            if (NorrilinAndroidMobileSDKController.getSdkContext() == null) {
                bitmap = Converter.yuvToBitmap(data, width, height);
            } else {
                bitmap = convertYuvWithRenderScript(data, NorrilinAndroidMobileSDKController.getSdkContext(), width, height);
            }
            if (bitmap == null) {
                // Conversion failed, fall back to decoding as an encoded image
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return bitmap;
    }

    /**
     * Returns null for null or empty data, or when no RenderScript context can be made. The input
     * allocation holds data.length unsigned bytes; the output is a width×height RGBA_8888 grid
     * copied into a new ARGB_8888 bitmap.
     */
    public static Bitmap convertYuvWithRenderScript(byte[] data, Context context, int width, int height) {
        if (data != null && data.length > 0) {
            renderScript = getRenderScript(context);
        } else {
            return null;
        }

        if (renderScript != null) {
            yuvToRgbScript = createYuvToRgbScript();
            inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
            inputAllocation = createInputAllocation();
            outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);

        } else {
            return null;
        }

        // If createYuvToRgbScript or createInputAllocation returned null, the calls below throw
        // NullPointerException rather than returning null, and the exception passes out through
        // decodeFrame.
        outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        inputAllocation.copyFrom(data);
        yuvToRgbScript.setInput(inputAllocation);
        yuvToRgbScript.forEach(outputAllocation);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(bitmap);
        return bitmap;
    }
}
