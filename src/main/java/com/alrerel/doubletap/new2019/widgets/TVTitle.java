/*
 * Title text view that loads the UTM Guanine font from the app's fonts assets and sets it in each
 * constructor, after the base class has read its attributes.
 */
package com.alrerel.doubletap.new2019.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TVTitle extends TextView {
    public TVTitle(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public TVTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public TVTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    public void applyCustomFont(Context context) {
        // The file name contains a space and is appended as it stands to the fonts folder path.
        Typeface customFont = FontCache.getTypeface("UTM GUANINE.TTF", context);
        setTypeface(customFont);
        invalidate();
    }
}
