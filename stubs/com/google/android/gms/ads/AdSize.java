/* Stand-in for the ad SDK class of the same name (no network, no real ads): only the members the app calls. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
