/*
 * Draws the card-capture overlay. It darkens everything outside a centred frame rectangle and
 * marks the frame's four corners with light grey L-shaped brackets. The frame is computed on the
 * first draw from the canvas size and the aspect ratio passed to the constructor, and it is then
 * cached in frameRect.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Manages drawing to screen during card capture.
 * When drawn, it will contain a cutout for the document
 * to be positioned for card capture
 */
public final class ViewBracketsView extends View {

    private Rect frameRect;
    /**
     * Frame width divided by frame height. The value passed to the constructor replaces this
     * default.
     */
    private float aspectRatio = .677f;

    private final Paint bracketPaint = new Paint();
    private final int defaultOverlayColor = 0x99000000;
    private final int bitmapOverlayColor = 0xB0000000;
    private final int cornerColor = 0xFFCCCCCC;
    private Bitmap backgroundImage;

    public ViewBracketsView(final Context context, final AttributeSet attrs, float aspectRatio) {
        super(context, attrs);
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // The frame is computed only once. Later draws reuse it even if the canvas size changes.
        if (frameRect == null) {
            frameRect = computeFrame(width, height);
        }

        final boolean hasBitmap = backgroundImage != null;
        // Draw the exterior (i.e. outside the framing rect) darkened

        bracketPaint.setColor(hasBitmap ? bitmapOverlayColor : defaultOverlayColor);
        // The top and bottom bands span the full width, and the right and left bands span only
        // between the frame's top and bottom. The bands therefore do not overlap and leave the
        // frame interior undimmed.
        canvas.drawRect(0, 0, width, frameRect.top, bracketPaint);
        canvas.drawRect(0, frameRect.bottom, width, height, bracketPaint);
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, bracketPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, bracketPaint);
        bracketPaint.setColor(cornerColor);
        // The 20 px stroke is centred on each line, so a vertical arm covers 10 px on each side of
        // the edge. The horizontal arms that start 10 px outside the corner close the gap, and
        // each arm runs 55 px along its edge.
        bracketPaint.setStrokeWidth(20);

        canvas.drawLine(frameRect.left-10, frameRect.top, frameRect.left+55, frameRect.top,
                bracketPaint);
        canvas.drawLine(frameRect.left, frameRect.top, frameRect.left, frameRect.top + 55,
                bracketPaint);

        canvas.drawLine(frameRect.right-55, frameRect.top, frameRect.right+10, frameRect.top,
                bracketPaint);
        canvas.drawLine(frameRect.right, frameRect.top, frameRect.right, frameRect.top + 55,
                bracketPaint);

        canvas.drawLine(frameRect.right, frameRect.bottom-55, frameRect.right, frameRect.bottom+10,
                bracketPaint);
        canvas.drawLine(frameRect.right-55, frameRect.bottom, frameRect.right, frameRect.bottom,
                bracketPaint);

        canvas.drawLine(frameRect.left-10, frameRect.bottom, frameRect.left+55, frameRect.bottom,
                bracketPaint);
        canvas.drawLine(frameRect.left, frameRect.bottom, frameRect.left, frameRect.bottom - 55,
                bracketPaint);
    }

    /**
     * Keeps a 40 px margin on every side and first tries the full available width. For a 1080x1920
     * canvas and ratio 0.677: maxWidth is 1000, the height is 1000/0.677 = 1477, which fits under
     * 1840, and the result runs from (40,221) to (1040,1698).
     */
    private Rect computeFrame(final int width, final int height) {

        int maxWidth = width - 80;
        int maxHeight = height - 80;
        int frameWidth = maxWidth;
        int frameHeight = (int)(frameWidth / aspectRatio);
        // Height-limited case. For a 1920x1080 canvas the height is capped at 1000, the width
        // becomes 677, and the frame is centred horizontally within the 1840 px available.
        if (frameHeight > maxHeight) {
            frameHeight = maxHeight;
            frameWidth = (int)(frameHeight * aspectRatio);
        }
        int rightOffset = ((maxWidth + frameWidth) / 2) + 40;
        int topOffset = ((maxHeight - frameHeight) / 2) + 40;
        int leftOffset = ((maxWidth - frameWidth) / 2) + 40;
        int bottomOffset = ((maxHeight + frameHeight) / 2) + 40;
        return new Rect(leftOffset, topOffset, rightOffset, bottomOffset);
    }
}
