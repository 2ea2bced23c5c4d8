/*
 * Stand-in for cvlib.zcard.ZCard, the card detector and cropper of the SDK's native vision library
 * (not served), with its members as the cropping tasks call them: a() starts, a(pixels, width,
 * height) detects (1 when a document is found), b() the document type, a(width) the crop scaled to
 * that width (0 keeps its size), d() and c() the crop's width and height, e() releases.
 *
 * Plain detection: the frame's background is the median colour of its outermost pixels; the document
 * is the box of the rows and columns where enough pixels differ from it. A frame with no such box is
 * blank. A box whose short side is more than 0.667 of its long side is a passport page (125 x 88 mm,
 * 0.70), else an ID card (85.60 x 53.98 mm, 0.63).
 */
package cvlib.zcard;

import java.util.Arrays;

public class ZCard {

    public enum CardType {
        id, passport
    }

    private static final float PASSPORT_MIN_ASPECT = 0.667f;
    private static final int MIN_DIFFERENCE = 60;

    private int[] frame;
    private int frameWidth;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private CardType type;
    private int cropWidth;
    private int cropHeight;

    public void a() {
        e();
    }

    public int a(int[] pixels, int width, int height) {
        e();
        if (pixels == null || width < 3 || height < 3 || pixels.length < width * height) {
            return 0;
        }
        int background = borderMedian(pixels, width, height);
        int[] rowCounts = new int[height];
        int[] columnCounts = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (difference(pixels[y * width + x], background) > MIN_DIFFERENCE) {
                    rowCounts[y]++;
                    columnCounts[x]++;
                }
            }
        }
        int[] rows = span(rowCounts, Math.max(1, width / 100));
        int[] columns = span(columnCounts, Math.max(1, height / 100));
        if (rows == null || columns == null) {
            return 0;
        }
        frame = pixels;
        frameWidth = width;
        top = rows[0];
        bottom = rows[1];
        left = columns[0];
        right = columns[1];
        int boxWidth = right - left + 1;
        int boxHeight = bottom - top + 1;
        float aspect = (float) Math.min(boxWidth, boxHeight) / Math.max(boxWidth, boxHeight);
        type = aspect > PASSPORT_MIN_ASPECT ? CardType.passport : CardType.id;
        return 1;
    }

    public CardType b() {
        return type;
    }

    public int[] a(int width) {
        if (frame == null) {
            return null;
        }
        int boxWidth = right - left + 1;
        int boxHeight = bottom - top + 1;
        cropWidth = width > 0 ? width : boxWidth;
        cropHeight = width > 0 ? Math.max(1, (int) ((long) width * boxHeight / boxWidth)) : boxHeight;
        int[] crop = new int[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; y++) {
            int sourceRow = (top + (int) ((long) y * boxHeight / cropHeight)) * frameWidth;
            for (int x = 0; x < cropWidth; x++) {
                crop[y * cropWidth + x] = frame[sourceRow + left + (int) ((long) x * boxWidth / cropWidth)];
            }
        }
        return crop;
    }

    public int d() {
        return cropWidth;
    }

    public int c() {
        return cropHeight;
    }

    public void e() {
        frame = null;
        type = null;
        cropWidth = 0;
        cropHeight = 0;
    }

    private static int borderMedian(int[] pixels, int width, int height) {
        int count = 2 * width + 2 * (height - 2);
        int[][] channels = new int[3][count];
        int n = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x += (y == 0 || y == height - 1) ? 1 : width - 1) {
                int p = pixels[y * width + x];
                channels[0][n] = (p >> 16) & 0xFF;
                channels[1][n] = (p >> 8) & 0xFF;
                channels[2][n] = p & 0xFF;
                n++;
            }
        }
        int median = 0;
        for (int c = 0; c < 3; c++) {
            Arrays.sort(channels[c], 0, n);
            median = (median << 8) | channels[c][n / 2];
        }
        return median;
    }

    private static int difference(int a, int b) {
        return Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF))
                + Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF))
                + Math.abs((a & 0xFF) - (b & 0xFF));
    }

    /** First and last index whose count exceeds the minimum, or null when none does. */
    private static int[] span(int[] counts, int minimum) {
        int first = -1;
        int last = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > minimum) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        return first < 0 ? null : new int[]{first, last};
    }
}
