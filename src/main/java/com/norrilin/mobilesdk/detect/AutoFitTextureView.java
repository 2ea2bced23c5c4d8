package com.norrilin.mobilesdk.detect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {
	private int ratioWidth = 0;
	private int ratioHeight = 0;

	public AutoFitTextureView(final Context context) {
		this(context, null);
	}

	public AutoFitTextureView(final Context context,
							  final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoFitTextureView(final Context context,
							  final AttributeSet attrs,
							  final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
	 * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
	 * is, calling setAspectRatio(2,3) and setAspectRatio(4,6) make the same result.
	 *
	 * @param width Relative horizontal size
	 * @param height Relative vertical size
	 */
	public void setAspectRatio(final int width, final int height) {
		// Zero is allowed and turns off ratio fitting in onMeasure.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}
		ratioWidth = width;
		ratioHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
							 final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = View.MeasureSpec.getSize(widthMeasureSpec);
		final int height = View.MeasureSpec.getSize(heightMeasureSpec);
		// With no ratio set, the view takes the size the parent offers.
		if (0 == ratioWidth || 0 == ratioHeight) {
			setMeasuredDimension(width, height);
		} else {
			// Keeps the ratio by growing one side until the view covers the offered area, so one
			// dimension can exceed its spec. Example: 1080x1920 offered at ratio 3:4 measures as
			// 1440x1920. Integer division truncates toward zero.
			if (width > height * ratioWidth / ratioHeight) {
				setMeasuredDimension(width, width * ratioHeight / ratioWidth);
			} else {
				setMeasuredDimension(height * ratioWidth / ratioHeight, height);
			}
		}
	}
}
