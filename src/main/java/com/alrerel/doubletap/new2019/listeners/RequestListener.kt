/*
 * Callbacks for a request dialog's two buttons, called after dismissal.
 */
package com.alrerel.doubletap.new2019.listeners

interface RequestListener {

    fun onCancelClicked()
    fun onGrantClicked()

}
