package com.alrerel.doubletap.new2019.`object`

import android.graphics.Bitmap

/**
 * One posted notification as the lock screen lists it: its key, and its small icon if it has one.
 */
data class NotiObject(val key: String, val smallIcon: Bitmap?)
