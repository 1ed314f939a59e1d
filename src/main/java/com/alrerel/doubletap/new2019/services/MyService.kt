/*
 * Keeps a sticky background service that turns several triggers into one device lock and opens the
 * lock screen when the screen goes off. onCreate fetches the system managers, registers one
 * receiver for the app's lock actions plus screen-off, and listens to the proximity sensor.
 * onStartCommand then applies the stored notification and swipe settings. The receiver, the
 * notification's tap, the bottom swipe strip and the sensor all end in lock(), which does nothing
 * unless the app's device admin is active. onDestroy releases each registration and removes the
 * strip and the notification.
 */
package com.alrerel.doubletap.new2019.services

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.alrerel.doubletap.new2019.R
import com.alrerel.doubletap.new2019.ui.activities.LockActivity
import com.alrerel.doubletap.new2019.utils.Constant
import com.alrerel.doubletap.new2019.utils.OnSwipeListener
import com.alrerel.doubletap.new2019.utils.PreferenceUtils
import com.alrerel.doubletap.new2019.utils.Utils

/**
 * Runs while the service toggle is on: shows the lock screen when the screen turns off, and locks
 * the device from the notification, the swipe strip and the proximity sensor.
 */
class MyService : Service(), SensorEventListener {
    /**
     * Used both to post and to cancel the notification, so a second showLockNotification call
     * replaces the one notification instead of adding another.
     */
    private val NOTIFICATION_ID = 1
    private val CHANNEL_ID = "notification_lock"

    private lateinit var sensorManager: SensorManager
    private lateinit var windowManager: WindowManager
    private lateinit var notificationManager: NotificationManager
    /**
     * Null while no strip is attached; addSwipeView checks it so a second strip is never added,
     * and onDestroy removes only the strip it holds.
     */
    private var swipeView: View? = null

    /**
     * Each action maps to one step; the disable action only cancels the notification and leaves
     * the stored preference as it is.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Constant.ACTION_ENABLE_NOTIFICATION_LOCK -> showLockNotification()
                Constant.ACTION_DISABLE_NOTIFICATION_LOCK -> notificationManager.cancel(NOTIFICATION_ID)
                Constant.ACTION_FORCE_LOCK -> lock()
                Constant.ACTION_SWIPE_LOCK -> addSwipeView()
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                Intent.ACTION_SCREEN_OFF -> startActivity(
                    Intent(context, LockActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val filter = IntentFilter()
        filter.addAction(Constant.ACTION_ENABLE_NOTIFICATION_LOCK)
        filter.addAction(Constant.ACTION_DISABLE_NOTIFICATION_LOCK)
        filter.addAction(Constant.ACTION_FORCE_LOCK)
        filter.addAction(Constant.ACTION_SWIPE_LOCK)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        Utils().registerAppReceiver(this, receiver, filter)
        // The listener is registered whenever the device has a proximity sensor, and the
        // sensor-lock preference is read at each reading instead, so changing that setting needs
        // no new registration. Without a sensor, sensor lock never fires.
        sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (PreferenceUtils().hasNotificationLock(this)) {
            showLockNotification()
        }
        // Before Android M the overlay permission comes with the app, so only newer versions check
        // it; without it the system refuses the overlay window.
        if (PreferenceUtils().hasSwipeLock(this)
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))
        ) {
            addSwipeView()
        }
        // After the system kills the service it is recreated and onStartCommand runs again,
        // reapplying both settings; the repeat replaces the notification and skips a strip that
        // already exists.
        return START_STICKY
    }

    override fun onDestroy() {
        // Mirrors onCreate: the receiver and the sensor listener registered there are released
        // here.
        unregisterReceiver(receiver)
        sensorManager.unregisterListener(this)
        // removeView is called only for a strip that was actually added, and the field is cleared
        // afterwards.
        swipeView?.let { windowManager.removeView(it) }
        swipeView = null
        notificationManager.cancel(NOTIFICATION_ID)
        super.onDestroy()
    }

    /**
     * The one place every lock goes through: only with the app's device admin active, it plays the
     * lock sound and vibration, then locks.
     */
    private fun lock() {
        val deviceManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // Without an active admin, lockNow throws a SecurityException, so every trigger returns
        // quietly here, before any sound or vibration.
        if (!deviceManager.isAdminActive(ComponentName(this, MyDeviceAdmin::class.java))) {
            return
        }
        Utils().playSoundAndVibrate(
            this,
            PreferenceUtils().getLockSound(this),
            PreferenceUtils().getLockVibrateDuration(this)
        )
        deviceManager.lockNow()
    }

    private fun showLockNotification() {
        // Channels exist only from Android O; creating a channel that already exists with the same
        // values changes nothing, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Tapping the notification sends ACTION_FORCE_LOCK back to this service's receiver.
        // setPackage keeps the broadcast inside the app, request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent across calls, and newer Android versions require a mutability
        // flag such as FLAG_IMMUTABLE.
        val lockIntent = PendingIntent.getBroadcast(
            this, 0, Intent(Constant.ACTION_FORCE_LOCK).setPackage(packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_lock_sensor)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.tap_to_lock))
            .setContentIntent(lockIntent)
            .setOngoing(true)
            .build()
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * A thin strip along the bottom edge of the screen; an upward swipe from it locks while swipe
     * lock is on.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addSwipeView() {
        if (swipeView != null) {
            return
        }
        val detector = GestureDetector(this, object : OnSwipeListener() {
            override fun onSwipe(direction: Direction): Boolean {
                // The preference is read at each swipe, so a change of the setting takes effect
                // without touching the strip.
                if (direction == Direction.up && PreferenceUtils().hasSwipeLock(this@MyService)) {
                    lock()
                    return true
                }
                return false
            }
        })
        val view = View(this)
        // Returning true consumes every touch on the strip, so the detector sees each gesture from
        // its down event on, which it needs to recognise a fling.
        view.setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            true
        }
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            (24 * resources.displayMetrics.density).toInt(),
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.BOTTOM
        windowManager.addView(view, params)
        swipeView = view
    }

    /**
     * A reading below the sensor's maximum range counts as near, for example 0 cm on a sensor
     * whose range is 5 cm. Each near reading while the screen is on and sensor lock is set locks
     * the device; readings with the screen already off do nothing.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (event.values[0] < event.sensor.maximumRange
            && powerManager.isInteractive
            && PreferenceUtils().hasSensorLock(this)
        ) {
            lock()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
