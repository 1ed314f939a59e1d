/*
 * Shows the bundled policy.html asset in a transparent WebView with JavaScript enabled, above two
 * buttons. Each button dismisses the dialog first and then reports to DeviceAdminPolicyListener,
 * cancel through onCancelClicked and the other through onKnowClicked, so each callback runs with
 * the dialog already closed.
 */
package com.alrerel.doubletap.new2019.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import com.alrerel.doubletap.new2019.R
import com.alrerel.doubletap.new2019.listeners.DeviceAdminPolicyListener
import com.alrerel.doubletap.new2019.widgets.TVTitle
import android.webkit.WebView

class DeviceAdminPolicyDialog(context: Context?, private val mListener: DeviceAdminPolicyListener) : Dialog(context) {

    private lateinit var tv_know: TVTitle
    private lateinit var tv_cancel: TVTitle
    private lateinit var wv_policy: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_device_admin_policy)

        tv_cancel = findViewById(R.id.tv_cancel)
        tv_know = findViewById(R.id.tv_know)
        wv_policy = findViewById(R.id.wv_policy)

        // Lets the dialog layout's own background show through behind the page.
        wv_policy.setBackgroundColor(Color.TRANSPARENT)

        val webSettings = wv_policy.settings
        webSettings.setJavaScriptEnabled(true)
        wv_policy.loadUrl("file:///android_asset/policy.html")

        tv_cancel.setOnClickListener {
            dismiss()
            mListener.onCancelClicked()
        }
        tv_know.setOnClickListener {
            dismiss()
            mListener.onKnowClicked()
        }
    }
}
