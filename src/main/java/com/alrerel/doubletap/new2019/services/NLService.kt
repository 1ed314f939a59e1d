/*
 * Relays notifications from the system listener to the lock screen as broadcasts restricted to
 * this package. A posted notification becomes ACTION_SHOW_NOTIFICATION with its key and icon
 * bitmap, and a removed one becomes ACTION_REMOVE_NOTIFICATION with its key. When the lock screen
 * sends ACTION_GET_NOTIFICATION, every active notification is replayed the same way, so a newly
 * opened screen catches up.
 */
package com.alrerel.doubletap.new2019.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.alrerel.doubletap.new2019.utils.Constant
import com.alrerel.doubletap.new2019.utils.Utils

/**
 * The app's notification listener: reports posted and removed notifications to the lock screen,
 * with their key and small icon.
 */
class NLService : NotificationListenerService() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // activeNotifications can be null while the listener is not connected. Replays reuse
            // the posted path, and the lock screen keys its entries, so repeats replace existing
            // ones.
            activeNotifications?.forEach { showNotification(it) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(Constant.ACTION_GET_NOTIFICATION)
        Utils().registerAppReceiver(this, receiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        showNotification(sbn)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        sendBroadcast(
            Intent(Constant.ACTION_REMOVE_NOTIFICATION).setPackage(packageName).putExtra(EXTRA_KEY, sbn.key)
        )
    }

    private fun showNotification(sbn: StatusBarNotification) {
        val intent = Intent(Constant.ACTION_SHOW_NOTIFICATION).setPackage(packageName).putExtra(EXTRA_KEY, sbn.key)
        val drawable = sbn.notification.smallIcon?.loadDrawable(this)
        if (drawable != null) {
            // A Drawable cannot travel in an Intent, so the icon is drawn into a 24 dp square
            // Bitmap; at density 3.0 that is 72 by 72 pixels.
            val size = (24 * resources.displayMetrics.density).toInt()
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, size, size)
            drawable.draw(Canvas(bitmap))
            intent.putExtra(EXTRA_ICON, bitmap)
        }
        sendBroadcast(intent)
    }

    companion object {
        const val EXTRA_KEY = "key"
        const val EXTRA_ICON = "icon"
    }
}
