/* Stand-in for the ad SDK class of the same name (no network, no real ads): only the members the app calls. */
package com.zer.android.newsdk;

import android.content.Context;

public class zu {
    /**
     * Whether ads may be shown: once the SDK has been started.
     */
    public static boolean s(Context context) {
        return ZAndroidSDK.initialized;
    }
}
