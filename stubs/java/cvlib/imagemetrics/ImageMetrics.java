/*
 * Stand-in for cvlib.imagemetrics.ImageMetrics, the image grading of the SDK's native vision library
 * (not served), on the 0..1 scales the cropping tasks compare with (sharp from 0.3 up, glare below
 * 0.88):
 * e(bitmap) is sharpness, the mean of the strongest 1% of brightness steps between neighbouring
 * pixels over 255 (a crisp edge steps far in one pixel, a blurred one a little over many);
 * b(bitmap) is freedom from glare, 1 less the share of near-white (washed-out) pixels.
 */
package cvlib.imagemetrics;

import android.graphics.Bitmap;

public class ImageMetrics {

    private static final int NEAR_WHITE = 250;

    public float e(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] histogram = new int[256];
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; x++) {
                int here = luminance(pixels[y * width + x]);
                int step = Math.max(Math.abs(luminance(pixels[y * width + x + 1]) - here),
                        Math.abs(luminance(pixels[(y + 1) * width + x]) - here));
                histogram[step]++;
            }
        }
        long strongest = Math.max(1, (long) (width - 1) * (height - 1) / 100);
        long taken = 0;
        long sum = 0;
        for (int step = 255; step >= 0 && taken < strongest; step--) {
            long take = Math.min(histogram[step], strongest - taken);
            taken += take;
            sum += take * step;
        }
        return taken == 0 ? 0f : sum / (taken * 255f);
    }

    public float b(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int nearWhite = 0;
        for (int p : pixels) {
            if (((p >> 16) & 0xFF) >= NEAR_WHITE && ((p >> 8) & 0xFF) >= NEAR_WHITE && (p & 0xFF) >= NEAR_WHITE) {
                nearWhite++;
            }
        }
        return pixels.length == 0 ? 0f : 1f - (float) nearWhite / pixels.length;
    }

    private static int luminance(int p) {
        return (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
    }
}
