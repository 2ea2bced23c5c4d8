/*
 * AppCompatEditText subclass with only the constructor used when inflating from XML layouts; it
 * adds no behavior.
 */
package com.zalleno.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field the one-time code is typed into.
 */
public class OtpEditText extends AppCompatEditText {

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
