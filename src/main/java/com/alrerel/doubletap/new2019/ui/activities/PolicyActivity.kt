/*
 * Shows the bundled policy_white.html asset in a transparent WebView with the action bar hidden.
 * The back arrow and the system back key both go through onBackPressed, which runs the superclass
 * handling and then applies a left-to-right transition.
 */
package com.alrerel.doubletap.new2019.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.widget.ImageView
import com.alrerel.doubletap.new2019.R

class PolicyActivity : AppCompatActivity() {

    private lateinit var im_back: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the theme provides no support action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_policy)

        val webview: WebView = findViewById(R.id.wv_policy)
        webview.setBackgroundColor(Color.TRANSPARENT)

        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true
        webview.loadUrl("file:///android_asset/policy_white.html")

        im_back = findViewById(R.id.im_back)
        im_back.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.anim_enter_ltr, R.anim.anim_exit_ltr)
    }
}
