/*
 * Draws the face-capture overlay. It covers the whole view with a translucent dark layer that
 * leaves a centred oval clear, draws instruction text over that layer, and outlines a frame
 * rectangle in red once one has been supplied. The instruction strings, margins and paints are
 * read once at construction from the SDK controller singleton, so later changes there do not reach
 * an existing view. A caller passes a rectangle through setFrame and then calls refresh, which
 * invalidates the view so onDraw runs again with it. The sub-instruction line appears only while
 * that rectangle is non-null and non-empty.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

/**
 * Manages drawing to screen during face capture.
 * When drawn, it will contain an oval cutout for the face
 * to be positioned for face capture
 */
public final class FaceCaptureView extends View {
    private static final String TAG = FaceCaptureView.class.toString();

    /**
     * Set by setFrame. While it is non-null and non-empty, onDraw outlines it in red and also
     * draws the sub-instruction line.
     */
    private Rect frameRect;
    /**
     * Reused on every draw. onDraw resets it before adding the oval again, so ovals from earlier
     * draws do not pile up.
     */
    private Path ovalPath = new Path();
    private Rect lastDrawnRect;
    private String instructionText;
    private float instructionMarginLeft;
    private float instructionMarginTop;
    private Paint instructionPaint;
    private String subInstructionText;
    private float subInstructionMarginLeft;
    private float subInstructionMarginTop;
    private Paint subInstructionPaint;

    private Paint redStrokePaint, clearStrokePaint, ovalOuterPaint, ovalInnerPaint;

    public FaceCaptureView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Runs from the constructor, so the controller must already hold its values when the view is
     * created. onDraw skips any text whose string or paint is null.
     */
    private void initPaints() {
        ovalOuterPaint = new Paint();
        ovalOuterPaint.setColor(Color.TRANSPARENT);
        ovalOuterPaint.setStrokeWidth(1000);
        ovalInnerPaint = new Paint();
        ovalInnerPaint.setColor(Color.TRANSPARENT);
        ovalInnerPaint.setStrokeWidth(1000);
        redStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redStrokePaint.setColor(Color.RED);
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setStrokeWidth(30);
        clearStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearStrokePaint.setColor(Color.TRANSPARENT);
        clearStrokePaint.setStyle(Paint.Style.STROKE);
        clearStrokePaint.setStrokeWidth(30);
        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();
        instructionMarginLeft = controller.getInstructionMarginLeft();
        instructionMarginTop = controller.getInstructionMarginTop();
        instructionPaint =  controller.getInstructionPaint();
        instructionText = controller.getInstructionText();
        subInstructionMarginLeft = controller.getSubInstructionMarginLeft();
        subInstructionMarginTop = controller.getSubInstructionMarginTop();
        subInstructionPaint = controller.getSubInstructionPaint();
        subInstructionText = controller.getSubInstructionText();
    }

    /**
     * Any exception thrown by invalidate, such as one raised when this is called off the UI
     * thread, is caught here, and no redraw is then requested.
     */
    public void refresh() {
        try {
            invalidate();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        try {
            if (frameRect != null && !frameRect.isEmpty()) {
                lastDrawnRect = frameRect;
                canvas.drawRect(lastDrawnRect, redStrokePaint);
            }

            int width = canvas.getWidth();
            int height = canvas.getHeight();
            float ovalWidth;
            float ovalHeight;
            // The oval is 90% of the shorter canvas side wide and 1.5 times that tall. For
            // example, a 1080x1920 canvas gives an oval 972 wide by 1458 tall.
            ovalWidth = (float) (Math.min(width, height) * 0.9);
            ovalHeight = (float) (1.5 * ovalWidth);

            // On screen layouts of LARGE size or bigger, the height becomes 1.2 times the width,
            // so 972 gives 1166.4.
            if (isLargeScreen(getContext())) {
                ovalHeight = (float) (ovalWidth * 1.2);
            }

            // Centres the oval. In the 1080x1920 case the left edge is (1080-972)/2 = 54 and the
            // top edge is (1920-1458)/2 = 231.
            float ovalLeftX = (width - ovalWidth) / 2;
            float ovalTopY = (height - ovalHeight) / 2;
            RectF ovalRect = new RectF(ovalLeftX, ovalTopY, ovalLeftX + ovalWidth, ovalTopY + ovalHeight);
            ovalPath.reset();
            ovalPath.addOval(ovalRect, Path.Direction.CW);
            // INVERSE_EVEN_ODD makes the path cover everything outside the oval. After clipPath,
            // drawColor therefore darkens only the surround, and the same clip stays in force for
            // the text drawn below.
            ovalPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            canvas.drawOval(ovalRect, ovalOuterPaint);
            canvas.clipPath(ovalPath);
            canvas.drawColor(Color.parseColor("#A6000000"));
            if(instructionText!=null&&instructionPaint!=null) {
                // Each newline-separated line starts at the top margin. Blank or whitespace-only
                // lines are skipped and do not advance the offset.
                String[] components = instructionText.split("\\n");
                float offset = instructionMarginTop;
                for (int i = 0; i < components.length; i++) {
                    if(components[i]!=null&& !components[i].trim().equals("")) {
                        canvas.drawText(components[i], instructionMarginLeft, offset,instructionPaint);
                        Rect r = new Rect();
                        // The next baseline drops by this line's measured height plus 5 px. With a
                        // top margin of 100 and a 40 px tall line, the second line is drawn at
                        // 145.
                        instructionPaint.getTextBounds(components[i], 0, components[i].length(), r);
                        // Move down the Y axis for the next line
                        offset += r.height() + 5;
                    }
                }
            }
            // The sub-instruction is one line at fixed margins and does not wrap on newlines.
            if(frameRect!=null&&!frameRect.isEmpty()) {
                if (subInstructionText != null && subInstructionPaint != null) {
                    canvas.drawText(subInstructionText, subInstructionMarginLeft, subInstructionMarginTop, subInstructionPaint);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The masked screen-size values grow with screen size, so this is true for both LARGE and
     * XLARGE layouts.
     */
    public static boolean isLargeScreen(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Stores the reference as given. It takes effect on the next draw, for example after refresh.
     */
    public void setFrame(Rect frame) {
        this.frameRect = frame;
    }
}
