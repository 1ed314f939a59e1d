/* Stand-in for the ad SDK class of the same name (no network, no real ads): only the members the app calls. */
package com.zer.android.newsdk;

import android.content.Context;

/**
 * The ad unit ids; placeholders, as no ad network is reached.
 */
public class zah {
    public static String getBannerAds(Context context) {
        return "stub-banner";
    }

    public static String getInterAdsId(Context context) {
        return "stub-interstitial";
    }
}
