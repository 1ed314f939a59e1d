package com.alrerel.doubletap.new2019.services

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin that lets the app lock the screen (force-lock policy only).
 */
class MyDeviceAdmin : DeviceAdminReceiver()
