/*
 * Radio button that loads the Quicksand regular font from the app's fonts assets in every
 * constructor, so instances inflated from XML and those built in code get the same look.
 */
package com.alrerel.doubletap.new2019.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

@SuppressLint("AppCompatCustomView")
public class RadioButtonCustom extends RadioButton {
    public RadioButtonCustom(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public RadioButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public RadioButtonCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    /**
     * Runs after super, so it replaces any typeface set from XML attributes; the asset is read
     * again on each call.
     */
    public void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("QUICKSAND-REGULAR.TTF", context);
        setTypeface(customFont);
        invalidate();
    }
}
