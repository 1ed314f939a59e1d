/*
 * Text clock that takes its font from the app's fonts assets. Each constructor applies Quicksand
 * medium once the base class is set up, and the two-argument applyCustomFont lets callers swap in
 * another file from that folder later.
 */
package com.alrerel.doubletap.new2019.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextClock;

public class TCCustom extends TextClock {

    public TCCustom(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public TCCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public TCCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * Runs after super, so it overrides any typeface given by XML attributes; invalidate makes the
     * clock redraw with the new glyphs.
     */
    public void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("QUICKSAND-MEDIUM.TTF", context);
        setTypeface(customFont);
        invalidate();
    }

    /**
     * fontName is a file name under assets/fonts, e.g. "x.ttf"; a missing file throws before
     * the current font changes.
     */
    public void applyCustomFont(Context context, String fontName) {
        Typeface customFont = FontCache.getTypeface(fontName, context);
        setTypeface(customFont);
        invalidate();
    }
}
