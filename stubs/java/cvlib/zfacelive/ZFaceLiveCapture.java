/*
 * Stand-in for cvlib.zfacelive.ZFaceLiveCapture, the live-face detector of the SDK's native vision
 * library (not served), with the members the face screen calls.
 *
 * Plain detection on the frame's brightness (the Y plane of NV21): a frame whose brightness hardly
 * varies is blank and has no face; otherwise the face is where the frame is brighter than its mean.
 * Its brightness centre, weighted by how much brighter each pixel is, gives yaw and pitch as how far
 * it lies off the frame's middle (-1..1), and the face box is where the frame is brighter than halfway
 * between its mean and its maximum. At a quarter turn (setRotation 1 or 3) the frame is read
 * transposed, as the screen then shows it. After stopCapture or release no face is reported.
 */
package cvlib.zfacelive;

import android.graphics.ImageFormat;

import cvlib.base.Rect;

public class ZFaceLiveCapture {

    private static final double MIN_DEVIATION = 8.0;

    private int frameWidth;
    private int frameHeight;
    private int rotation;
    private boolean stopped;

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public ZFaceInfo detectFace(byte[] data, int format) {
        ZFaceInfo info = new ZFaceInfo();
        int width = frameWidth;
        int height = frameHeight;
        if (stopped || format != ImageFormat.NV21 || data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return info;
        }
        long sum = 0;
        long sumSquares = 0;
        int max = 0;
        for (int i = 0; i < width * height; i++) {
            int y = data[i] & 0xFF;
            sum += y;
            sumSquares += (long) y * y;
            max = Math.max(max, y);
        }
        double mean = (double) sum / (width * height);
        double deviation = Math.sqrt(Math.max(0, (double) sumSquares / (width * height) - mean * mean));
        if (deviation < MIN_DEVIATION) {
            return info;
        }
        double boxLevel = (mean + max) / 2;
        double weight = 0;
        double weightX = 0;
        double weightY = 0;
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = data[row * width + col] & 0xFF;
                if (y > mean) {
                    weight += y - mean;
                    weightX += (y - mean) * col;
                    weightY += (y - mean) * row;
                }
                if (y >= boxLevel) {
                    left = Math.min(left, col);
                    right = Math.max(right, col);
                    top = Math.min(top, row);
                    bottom = Math.max(bottom, row);
                }
            }
        }
        float offX = (float) ((weightX / weight - (width - 1) / 2.0) / (width / 2.0));
        float offY = (float) ((weightY / weight - (height - 1) / 2.0) / (height / 2.0));
        info.faceDetected = true;
        if (rotation % 2 == 1) {
            info.yaw = offY;
            info.pitch = offX;
            info.faceRect = new Rect(top, left, bottom - top + 1, right - left + 1);
        } else {
            info.yaw = offX;
            info.pitch = offY;
            info.faceRect = new Rect(left, top, right - left + 1, bottom - top + 1);
        }
        return info;
    }

    public void stopCapture() {
        stopped = true;
    }

    public void release() {
        stopped = true;
    }
}
