/*
 * Callbacks for a vibration choice: cancel, or confirm with duration.
 */
package com.alrerel.doubletap.new2019.listeners

interface VibrateListener {
    fun onCancelClicked()
    fun onOkClicked(vibrateDuration: Long)
}
