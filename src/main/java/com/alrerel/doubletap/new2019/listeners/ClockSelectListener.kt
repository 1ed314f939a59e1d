/*
 * Receives the font file name confirmed in the clock selection dialog.
 */
package com.alrerel.doubletap.new2019.listeners

interface ClockSelectListener {
    fun onOkClicked(fontName: String)
}
