package com.alrerel.doubletap.new2019.listeners

/**
 * DeviceAdminPolicyDialog's two buttons; both are called after the dialog is dismissed.
 */
interface DeviceAdminPolicyListener {
    fun onCancelClicked()
    fun onKnowClicked()
}
