/* Stand-in for the ad SDK class of the same name (no network, no real ads): only the members the app calls. */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
