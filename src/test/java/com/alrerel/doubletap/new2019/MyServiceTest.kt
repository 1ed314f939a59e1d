/*
 * Robolectric tests of the background service's lock triggers: a tappable notification, an overlay
 * strip swiped upward, the proximity sensor, and a force-lock broadcast. Lock feedback (sound 4,
 * 1000 ms) and a different unlock sound are stored before each test, so assertLockedWithFeedback
 * proves the lock sound played rather than the unlock one. Preferences, overlay and admin state
 * are set before the service starts, except where a broadcast turns a feature on later.
 */
package com.alrerel.doubletap.new2019

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import com.alrerel.doubletap.new2019.services.MyService
import com.alrerel.doubletap.new2019.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class MyServiceTest {
    private lateinit var sounds: List<String>

    @Before
    fun lockFeedback() {
        sounds = startedSounds()
        prefs.setLockSound(R.raw.lock_4, app)
        prefs.setLockVibrateDuration(1000L, app)
        prefs.setUnlockSound(R.raw.lock_1, app)
    }

    /** Starts MyService from the intent MainActivity's toggle sends. */
    private fun startService() = Robolectric.buildService(MyService::class.java, Intent(app, MyService::class.java))
        .create().startCommand(0, 1)

    private fun assertLockedWithFeedback() {
        assertTrue(isLocked())
        assertEquals(listOf(R.raw.lock_4.toString()), sounds)
        assertEquals(1000L, vibratedMillis())
    }

    /**
     * allNotifications holds only what is posted now, so a cancelled notification leaves the list.
     */
    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun notificationLockPostsAnOngoingNotificationWhoseTapLocks() {
        setAdminActive()
        startService()
        assertTrue(notifications().isEmpty())
        prefs.setNotificationLock(true, app)
        app.sendBroadcast(Intent(Constant.ACTION_ENABLE_NOTIFICATION_LOCK))
        idle()
        val notification = notifications().single()
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        notification.contentIntent.send()
        idle()
        assertLockedWithFeedback()
        app.sendBroadcast(Intent(Constant.ACTION_DISABLE_NOTIFICATION_LOCK))
        idle()
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun upwardSwipeOnTheStripLocks() {
        setAdminActive()
        ShadowSettings.setCanDrawOverlays(true)
        prefs.setSwipeLock(true, app)
        startService()
        // The strip is the only view the service adds to the window manager; swipe lock and
        // overlays are on before start so it exists.
        val strip = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views.single()
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, dt: Long, y: Float) =
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 100f, y, 0))
        // y falls from 800 through 500 to 200 within 40 ms, a 600 px upward swipe.
        touch(MotionEvent.ACTION_DOWN, 0, 800f)
        touch(MotionEvent.ACTION_MOVE, 20, 500f)
        touch(MotionEvent.ACTION_UP, 40, 200f)
        assertLockedWithFeedback()
    }

    @Test
    fun coveringTheSensorWhileTheScreenIsOnLocks() {
        val sensor = addProximitySensor()
        setAdminActive()
        prefs.setSensorLock(true, app)
        startService()
        // A single near reading of 0 is enough to lock.
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager)
            .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f)).build())
        assertLockedWithFeedback()
    }

    @Test
    fun nothingLocksWithoutDeviceAdmin() {
        // Without device admin even a force-lock broadcast gives no lock, no sound and no
        // vibration.
        startService()
        app.sendBroadcast(Intent(Constant.ACTION_FORCE_LOCK))
        idle()
        assertFalse(isLocked())
        assertTrue(sounds.isEmpty())
        assertEquals(0L, vibratedMillis())
    }
}
