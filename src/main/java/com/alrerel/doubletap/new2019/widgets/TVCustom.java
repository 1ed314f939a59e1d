/*
 * A TextView whose constructors each end by calling applyCustomFont, so it shows the typeface
 * FontCache returns for QUICKSAND-REGULAR.TTF whether it is built in code or inflated from a
 * layout.
 */
package com.alrerel.doubletap.new2019.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The body text of the app, in QUICKSAND-REGULAR.TTF from assets/fonts.
 */
@SuppressLint("AppCompatCustomView")
public class TVCustom extends TextView {
    public TVCustom(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public TVCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public TVCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * Public, so it can be run again; the context is only passed on to FontCache and the asset
     * name never changes.
     */
    public void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("QUICKSAND-REGULAR.TTF", context);
        setTypeface(customFont);
        invalidate();
    }
}
