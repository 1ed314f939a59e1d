/* Stand-in for the ad SDK class of the same name (no network, no real ads): only the members the app calls. */
package com.zer.android.newsdk;

import android.app.Activity;

public class ZAndroidSDK {
    static boolean initialized;

    public static void init(Activity activity) {
        initialized = true;
    }
}
