package com.alrerel.doubletap.new2019.listeners

/**
 * ClockSelectDialog's sibling callbacks; both are called after the dialog is dismissed.
 */
interface DeviceAdminPolicyListener {
    fun onCancelClicked()
    fun onKnowClicked()
}
