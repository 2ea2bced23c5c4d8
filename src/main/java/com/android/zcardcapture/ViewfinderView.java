/*
 * Draws a card-capture overlay around a frame rectangle supplied by setFrame, darkening everything
 * outside it; nothing is drawn until that rectangle is set. When a frame bitmap is present, the
 * bitmap is stretched into the frame. Otherwise the frame gets a rounded grey border, an optional
 * MRZ rectangle outline, and green bars on whichever edges the caller has flagged. The setters
 * only store values and do not invalidate, so callers must trigger a redraw for changes to show.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Manages drawing to screen during card capture.
 * When drawn, it will contain a cutout for the document
 * to be positioned for card capture
 */
public final class ViewfinderView extends View {

    /**
     * Eight-entry table indexed by pulseIndex. pulseIndex advances by one on each bordered draw
     * and wraps from 7 back to 0.
     */
    private static final int[] pulseAlphas = {0, 64, 128, 192, 255, 192, 128, 64};

    private int defaultColor;
    private int bitmapColor;
    private int cornerColor;
    private int accentColor;

    private Paint paint;
    private Rect frame;
    private Rect frameMRZ;
    private int pulseIndex;
    /**
     * When non-null, the outside is darkened with the stronger colour and the bitmap replaces the
     * border, the MRZ outline and the edge bars.
     */
    private Bitmap frameBitmap;

    /**
     * Edge flags set by the caller. Each flag that is true adds a green bar on that side of the
     * frame on the next bordered draw.
     */
    private boolean touchedLeft;
    private boolean touchedUp;
    private boolean touchedRight;
    private boolean touchedDown;
    private boolean touchedMRZ;

    public ViewfinderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultColor = 0x99000000;
        bitmapColor = 0xB0000000;
        cornerColor = 0xFFCCCCCC;
        accentColor = 0xFF00FF00;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (frame == null) {
            return;
        }
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        final boolean hasBitmap = frameBitmap != null;
        // Draw the exterior (i.e. outside the framing rect) darkened

        paint.setColor(hasBitmap ? bitmapColor : defaultColor);
        // The darkening relies on the paint being in FILL style. This holds because FILL is the
        // default and every bordered draw ends by setting FILL again.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (frameBitmap != null) {
            // Draw the frame bitmap over the scanning rectangle
            paint.setAlpha(160);
            // A null source rect draws the whole bitmap scaled into frame. The alpha of 160 set
            // above blends it with what lies beneath.
            canvas.drawBitmap(frameBitmap, null, frame, paint);
        } else {

            // Draw the frame rectangle border
            paint.setColor(cornerColor);
            // STROKE stays set on the shared paint for the MRZ outlines below, until FILL is set
            // for the edge bars.
            paint.setStrokeWidth(10);
            paint.setStyle(Paint.Style.STROKE);
            Rect borderRect = new Rect(frame.left, frame.top, frame.right, frame.bottom);
            canvas.drawRoundRect(new RectF(borderRect), 10, 10, paint);
            // The MRZ outline is drawn only once setFrameMRZ supplies a rect.
            if (frameMRZ != null) {
                canvas.drawRect(frameMRZ, paint);
            }

            // Highlight the touched edges
            pulseIndex = (pulseIndex + 1) % pulseAlphas.length;
            paint.setColor(accentColor);
            // The green MRZ outline is drawn over the grey one and is still a stroke, because FILL
            // is set only after it.
            if (touchedMRZ && frameMRZ != null) {
                canvas.drawRect(frameMRZ, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            if (touchedLeft) {
                // Each bar is 10 px thick and centred on its edge. Each bar stops 10 px short of
                // both ends of that edge.
                canvas.drawRect(frame.left - 5, frame.top + 10, frame.left + 5, frame.bottom - 10, paint);
            }

            if (touchedUp) {
                canvas.drawRect(frame.left + 10, frame.top- 5, frame.right- 10, frame.top + 5, paint);
            }

            if (touchedRight) {
                canvas.drawRect(frame.right - 5, frame.top + 10, frame.right + 5, frame.bottom - 10, paint);
            }

            if (touchedDown) {
                canvas.drawRect(frame.left + 10, frame.bottom- 5, frame.right- 10, frame.bottom + 5, paint);
            }
        }
    }

    /**
     * A null frame makes onDraw return without drawing anything.
     */
    public void setFrame(Rect frame) {
        this.frame = frame;
    }

    /**
     * A null rect hides both the grey MRZ outline and the green one.
     */
    public void setFrameMRZ(Rect frame) {
        this.frameMRZ = frame;
    }

    public void setTouchedRight(boolean touchedRight) {
        this.touchedRight = touchedRight;
    }

    public void setTouchedLeft(boolean touchedLeft) {
        this.touchedLeft = touchedLeft;
    }

    public void setTouchedUp(boolean touchedUp) {
        this.touchedUp = touchedUp;
    }

    public void setTouchedDown(boolean touchedDown) {
        this.touchedDown = touchedDown;
    }

    public void setTouchedMRZ(boolean touchedMRZ) {
        this.touchedMRZ = touchedMRZ;
    }
}
