/*
 * Robolectric tests of the lock screen, which most of them build directly and then drive with
 * synthetic touches on the root layout or with proximity readings, taking isFinishing as proof
 * that it unlocked. Settings are written through prefs before launch. The first test instead
 * reaches the lock screen the way the running service does, through a screen-off broadcast, and
 * builds the activity from the intent the service started.
 */
package com.alrerel.doubletap.new2019

import android.content.Context
import android.content.Intent
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.alrerel.doubletap.new2019.services.MyService
import com.alrerel.doubletap.new2019.ui.activities.LockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockActivityTest {

    private fun launchLock() = Robolectric.buildActivity(LockActivity::class.java).setup().get()

    private fun LockActivity.touch(action: Int, downTime: Long, eventTime: Long) = findViewById<View>(R.id.layout_lock)
        .dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, 100f, 100f, 0))

    /**
     * Only event times are faked and the clock is not moved: two 50 ms taps, with the second press
     * 150 ms after the first, inside the platform's default 300 ms double-tap window.
     */
    private fun LockActivity.doubleTap() {
        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, t, t)
        touch(MotionEvent.ACTION_UP, t, t + 50)
        touch(MotionEvent.ACTION_DOWN, t + 150, t + 150)
        touch(MotionEvent.ACTION_UP, t + 150, t + 200)
    }

    /**
     * Unlike doubleTap this advances the main looper's clock by one second between DOWN and UP, so
     * delayed callbacks such as a long-press timeout can run, and the UP carries the advanced
     * time.
     */
    private fun LockActivity.longTap() {
        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, t, t)
        shadowOf(mainLooper).idleFor(Duration.ofSeconds(1))
        touch(MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis())
    }

    /**
     * A reading of 0 and then one of 5 goes to every listener registered on this sensor, a
     * cover-then-uncover pass.
     */
    private fun LockActivity.wave(sensor: android.hardware.Sensor) {
        val sensors = shadowOf(getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f)).build())
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(5f)).build())
    }

    @Test
    fun screenOffShowsTheLockScreenWithTheStoredFontAndBattery() {
        prefs.setClockFont("FontClock3.ttf", app)
        prefs.setShowBattery(true, app)
        // Sticky, so a receiver registered later still gets this level 42 of scale 100, which must
        // show as 42%.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100))
        Robolectric.buildService(MyService::class.java, Intent(app, MyService::class.java)).create().startCommand(0, 1)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LockActivity::class.java.name, intent.component!!.className)
        val lock = Robolectric.buildActivity(LockActivity::class.java, intent).setup().get()
        assertEquals("fonts/FontClock3.ttf", fontOf(lock.findViewById<TextView>(R.id.tc_clock).typeface))
        val battery = lock.findViewById<TextView>(R.id.tv_battery)
        assertEquals(View.VISIBLE, battery.visibility)
        assertEquals("42%", battery.text.toString())
    }

    @Test
    fun batteryIsHiddenWhenOff() {
        assertEquals(View.GONE, launchLock().findViewById<View>(R.id.tv_battery).visibility)
    }

    @Test
    fun doubleTapUnlocksWithTheUnlockSoundAndVibration() {
        val sounds = startedSounds()
        prefs.setUnlockSound(R.raw.lock_2, app)
        prefs.setUnlockVibrateDuration(500L, app)
        prefs.setLockSound(R.raw.lock_5, app)
        val lock = launchLock()
        // A long tap must not unlock while double tap is the chosen gesture, and only the unlock
        // sound may play, never the lock sound also stored here.
        lock.longTap()
        assertFalse(lock.isFinishing)
        lock.doubleTap()
        assertTrue(lock.isFinishing)
        assertEquals(listOf(R.raw.lock_2.toString()), sounds)
        assertEquals(500L, vibratedMillis())
    }

    @Test
    fun longTapUnlocksWhenChosenAndDoubleTapDoesNot() {
        // Double tap and long tap share this one preference, so false makes long tap the unlock
        // gesture.
        prefs.setHasDoubleTap(app, false)
        val lock = launchLock()
        lock.doubleTap()
        assertFalse(lock.isFinishing)
        lock.longTap()
        assertTrue(lock.isFinishing)
    }

    @Test
    fun sensorWaveUnlocksOnlyWithSensorUnlockOn() {
        val sensor = addProximitySensor()
        val off = launchLock()
        off.wave(sensor)
        assertFalse(off.isFinishing)
        prefs.setHasSensorUnlock(app, true)
        val on = launchLock()
        on.wave(sensor)
        assertTrue(on.isFinishing)
    }
}
