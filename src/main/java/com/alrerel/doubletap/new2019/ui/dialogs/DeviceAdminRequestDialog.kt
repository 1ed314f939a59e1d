/*
 * An AlertDialog showing the dialog_admin_device_request layout with cancel and grant buttons;
 * each dismisses the dialog and then calls the matching RequestListener method, the same flow
 * OverlayRequestDialog follows.
 */
package com.alrerel.doubletap.new2019.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import com.alrerel.doubletap.new2019.R
import com.alrerel.doubletap.new2019.listeners.RequestListener
import com.alrerel.doubletap.new2019.widgets.TVTitle

class DeviceAdminRequestDialog(context: Context?, private val mListener: RequestListener) : AlertDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_admin_device_request)

        val tv_cancel: TVTitle = findViewById(R.id.tv_cancel)
        tv_cancel.setOnClickListener {
            dismiss()
            mListener.onCancelClicked()
        }

        val tv_grant: TVTitle = findViewById(R.id.tv_grant)
        tv_grant.setOnClickListener {
            dismiss()
            mListener.onGrantClicked()
        }
    }
}
