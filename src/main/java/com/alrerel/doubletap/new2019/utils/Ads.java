/*
 * Loads AdMob banner and interstitial ads, each only when zu.s returns true for the context and
 * zah returns a non-empty ad unit id. Banners are built in code and added to a caller's
 * RelativeLayout, pinned to the bottom or the top. Only the bottom variant forwards load, open and
 * failure events to an OnAdsListener. The interstitial lives in one static field and is shown as
 * soon as it finishes loading.
 */
package com.alrerel.doubletap.new2019.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zer.android.newsdk.zah;
import com.zer.android.newsdk.zu;

public class Ads {

    /**
     * Shared by loadInterstitialAds and showInterstitial; each load replaces the previous
     * instance.
     */
    static InterstitialAd interstitialAd;

    public static void loadBannerAds(final Activity activity, final RelativeLayout layout,
                                     final OnAdsListener onAdsListener) {
        // Any exception while building or attaching the banner is printed and swallowed, so the
        // caller gets no onError for it.
        try {
            if (zu.s(activity)) {
                if (!TextUtils.isEmpty(zah.getBannerAds(activity))) {
                    AdView adView = new AdView(activity);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(zah.getBannerAds(activity));
                    // The emulator is registered as a test device, so requests from an emulator
                    // get test ads.
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .build();
                    // Each callback notifies the caller first and then the base AdListener.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            onAdsListener.onError();
                            super.onAdFailedToLoad(i);
                        }

                        @Override
                        public void onAdLoaded() {
                            onAdsListener.onAdLoaded();
                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdOpened() {
                            onAdsListener.onAdOpened();
                            super.onAdOpened();
                        }
                    });
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The value 1 is non-zero, which turns this parent-alignment rule on.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    layout.addView(adView, params);
                    // The view is attached to the layout before the request is sent, so a loaded
                    // ad has a place to appear.
                    adView.loadAd(adRequest);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like loadBannerAds but pins the banner to the top. It takes no listener and has no
     * try/catch, so exceptions reach the caller.
     */
    public static void loadTopBannerAds(final Activity activity, RelativeLayout layout) {
        if (zu.s(activity)) {
            if (!TextUtils.isEmpty(zah.getBannerAds(activity))) {
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(zah.getBannerAds(activity));
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                layout.addView(adView, params);
                adView.loadAd(adRequest);
            }
        }
    }

    public static void loadInterstitialAds(final Context context) {
        try {
            if (zu.s(context)) {
                if (!TextUtils.isEmpty(zah.getInterAdsId(context))) {
                    interstitialAd = new InterstitialAd(context);
                    interstitialAd.setAdUnitId(zah.getInterAdsId(context));
                    // Unlike the banners, this request registers no test device.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The ad is shown the moment it loads, not when the caller chooses.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            showInterstitial();
                        }
                    });
                    interstitialAd.loadAd(adRequest);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void showInterstitial() {
        // Shows nothing if the ad has not finished loading.
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }

    public interface OnAdsListener {
        void onAdLoaded();

        void onAdOpened();

        void onError();
    }

}
