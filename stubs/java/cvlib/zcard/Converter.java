/*
 * Stand-in for cvlib.zcard.Converter of the SDK's native vision library (not served): converts a
 * camera preview frame in NV21 (a full-size Y plane, then interleaved V and U at half size) to an
 * ARGB bitmap with the BT.601 equations.
 */
package cvlib.zcard;

import android.graphics.Bitmap;

public class Converter {

    public static Bitmap yuvToBitmap(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return null;
        }
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int row = 0; row < height; row++) {
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max(0, (data[row * width + col] & 0xFF) - 16);
                int uv = uvRow + (col & ~1);
                int v = (data[uv] & 0xFF) - 128;
                int u = (data[uv + 1] & 0xFF) - 128;
                int r = clamp((int) (1.164f * y + 1.596f * v));
                int g = clamp((int) (1.164f * y - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * y + 2.018f * u));
                argb[row * width + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
