/*
 * Shared helpers for the Robolectric tests: the running application, one PreferenceUtils instance,
 * the permissions the screens need, and shortcuts that drive shadows of system services (device
 * policy, keyguard, sensors, vibrator, media player, typeface). idle drains the main looper so
 * that posted tasks run before assertions. launchMain grants the permissions and marks the policy
 * accepted before it builds MainActivity.
 */
package com.alrerel.doubletap.new2019

import android.Manifest
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import com.alrerel.doubletap.new2019.services.MyDeviceAdmin
import com.alrerel.doubletap.new2019.ui.activities.MainActivity
import com.alrerel.doubletap.new2019.utils.PreferenceUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyTypeface
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor

/**
 * A getter, so each read gives the running test's application rather than one captured when the
 * file loads.
 */
val app get() = RuntimeEnvironment.getApplication()
/**
 * One instance serves all tests, and each call is passed the context it works on.
 */
val prefs = PreferenceUtils()
val PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
)

/**
 * Runs the tasks queued on the main looper, including those posted there from background threads.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the settings screen with every permission granted and the policy already accepted. */
fun launchMain(): MainActivity {
    shadowOf(app).grantPermissions(*PERMISSIONS)
    prefs.setShowDialogPolicy(app, true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun setAdminActive() = shadowOf(app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
    .setActiveAdmin(ComponentName(app, MyDeviceAdmin::class.java))

fun isLocked() = (app.getSystemService(Context.KEYGUARD_SERVICE) as android.app.KeyguardManager).isKeyguardLocked

fun addProximitySensor(): Sensor {
    val sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
    shadowOf(sensor).setMaximumRange(5f)
    shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(sensor)
    return sensor
}

fun vibratedMillis() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator).milliseconds

/** Every media player the app creates from now on; each sound can be played. */
fun startedSounds(): List<String> {
    val players = ArrayList<ShadowMediaPlayer>()
    // Gives every source a 100 ms duration and no preparation delay, so the app's players can be
    // prepared and started.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    // Records each player created after this call; the returned list filters them again on every
    // access, so it also counts players started later, naming each by the last path segment of its
    // source.
    ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
    return object : AbstractList<String>() {
        val started get() = players.filter { it.state == ShadowMediaPlayer.State.STARTED }
        override val size get() = started.size
        override fun get(index: Int) = started[index].sourceUri.lastPathSegment!!
    }
}

fun fontOf(typeface: Typeface): String = Shadow.extract<ShadowLegacyTypeface>(typeface).fontDescription.familyName
