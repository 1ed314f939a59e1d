/*
 * Callbacks for a sound choice: cancel, or confirm with an id.
 */
package com.alrerel.doubletap.new2019.listeners

interface SoundListener {
    fun onCancelClicked()
    fun onOkClicked(soundId: Int)
}
