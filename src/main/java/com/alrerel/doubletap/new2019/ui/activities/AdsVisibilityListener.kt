/*
 * Shows the ad container when an ad loads or opens and sets it to GONE on error, so a failed ad
 * leaves no empty space in the layout.
 */
package com.alrerel.doubletap.new2019.ui.activities

import android.view.View
import android.widget.RelativeLayout
import com.alrerel.doubletap.new2019.utils.Ads

class AdsVisibilityListener internal constructor(private val layoutAds: RelativeLayout) :
    Ads.OnAdsListener {
    override fun onError() {
        layoutAds.visibility = View.GONE
    }

    override fun onAdLoaded() {
        layoutAds.visibility = View.VISIBLE
    }

    override fun onAdOpened() {
        layoutAds.visibility = View.VISIBLE
    }
}
