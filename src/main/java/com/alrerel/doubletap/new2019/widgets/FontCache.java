package com.alrerel.doubletap.new2019.widgets;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    /**
     * get font from assets/fonts
     * @param font font file name EX: font.ttf
     */
    public static Typeface getTypeface(String font, Context context){
        // Prefixes "fonts/", so "font.ttf" loads assets/fonts/font.ttf; a missing file throws.
        return Typeface.createFromAsset(context.getAssets(), "fonts/"+font);
    }

}
