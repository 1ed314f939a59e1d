/* Stand-in for the ad SDK class of the same name (no network, no real ads): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loads: there is no ad to show.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
