/*
 * Shows a lock screen over the keyguard and wakes the display, with a clock in the chosen font
 * and, when their settings are on, the battery level, the weather and notification icons. onCreate
 * reads each setting once and builds those parts, so later changes apply the next time the
 * activity starts. The notification row is fed by NLService: showNotifications registers a
 * receiver and then asks for a replay, and that receiver updates the shared list in place. The
 * touch detector and the proximity listener both end in unlock(), which plays feedback and
 * finishes the activity. onDestroy releases the sensor, and the receiver only when it was
 * registered.
 */
package com.alrerel.doubletap.new2019.ui.activities

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.alrerel.doubletap.new2019.R
import com.alrerel.doubletap.new2019.`object`.NotiObject
import com.alrerel.doubletap.new2019.adapters.NotiAdapter
import com.alrerel.doubletap.new2019.services.NLService
import com.alrerel.doubletap.new2019.utils.Constant
import com.alrerel.doubletap.new2019.utils.PreferenceUtils
import com.alrerel.doubletap.new2019.utils.Utils
import com.alrerel.doubletap.new2019.widgets.TCCustom
import com.alrerel.doubletap.new2019.widgets.TVCustom
import org.json.JSONObject
import java.net.URL

/**
 * The lock screen MyService shows when the screen turns off. It closes on the chosen unlock
 * gesture: a double tap or a long tap, and a wave over the proximity sensor when that is on.
 */
class LockActivity : AppCompatActivity(), SensorEventListener {
    private lateinit var mContext: Context
    private lateinit var sensorManager: SensorManager
    /**
     * True after a near reading until the next far one; because it starts false, a far first
     * reading does not unlock.
     */
    private var wasNear = false
    /**
     * The adapter is built on this same list, so changing the list and then calling
     * notifyDataSetChanged is what updates the row.
     */
    private val mLst = ArrayList<NotiObject>()
    /**
     * Set only by showNotifications, which also registers notificationReceiver, so onDestroy
     * treats its presence as the sign that the receiver needs unregistering.
     */
    private var notiAdapter: NotiAdapter? = null

    /**
     * Keeps one entry per notification key: added or replaced on show, dropped on remove.
     */
    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a key is dropped.
            val key = intent.getStringExtra(NLService.EXTRA_KEY) ?: return
            val index = mLst.indexOfFirst { it.key == key }
            if (intent.action == Constant.ACTION_SHOW_NOTIFICATION) {
                // getParcelableExtra returns null when NLService sent no icon, and the entry then
                // has no small icon.
                val noti = NotiObject(key, intent.getParcelableExtra(NLService.EXTRA_ICON))
                // A replayed key replaces its entry in place: a notification already at index 2
                // stays at index 2, with no duplicate.
                if (index >= 0) mLst[index] = noti else mLst.add(noti)
            } else if (index >= 0) {
                mLst.removeAt(index)
            }
            // Only reached after showNotifications has set the adapter, because the receiver is
            // registered there.
            notiAdapter!!.notifyDataSetChanged()
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        supportActionBar!!.hide()
        // From Android O_MR1 these two methods replace the window flags; both show the activity
        // over the keyguard and turn the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        setContentView(R.layout.activity_lock)

        val tcClock: TCCustom = findViewById(R.id.tc_clock)
        tcClock.applyCustomFont(mContext, PreferenceUtils().getClockFont(mContext))

        if (PreferenceUtils().hasShowBattery(mContext)) {
            // Registering a null receiver for the sticky battery broadcast returns its last value
            // without keeping any registration; the result is null if none has been sent yet.
            val battery = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (battery != null) {
                val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                val tvBattery: TVCustom = findViewById(R.id.tv_battery)
                // Integer percentage, truncated: level 45 of scale 100 gives 45%, and level 1 of
                // scale 3 gives 33%.
                tvBattery.text = (level * 100 / scale).toString() + "%"
                tvBattery.visibility = View.VISIBLE
            }
        }

        if (PreferenceUtils().hasShowWeather(mContext)) {
            showWeather()
        }
        if (PreferenceUtils().hasShowNotification(mContext)) {
            showNotifications()
        }

        val detector = GestureDetector(mContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean = true

            // Returns true either way, so a double tap is consumed even when the setting asks for
            // a long tap.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (PreferenceUtils().hasDoubleTap(mContext)) {
                    unlock()
                }
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                // Long tap is the other choice of the one double tap preference.
                if (!PreferenceUtils().hasDoubleTap(mContext)) {
                    unlock()
                }
            }
        })
        // Consuming every event lets the detector see each sequence from its down event, which
        // double tap and long press detection need.
        findViewById<View>(R.id.layout_lock).setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            true
        }

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        // Registered only when a sensor exists and sensor unlock is on; otherwise no wave is ever
        // seen.
        if (proximitySensor != null && PreferenceUtils().hasSensorUnlock(mContext)) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    private fun showNotifications() {
        val rvNotification: RecyclerView = findViewById(R.id.rv_notification)
        notiAdapter = NotiAdapter(mLst)
        rvNotification.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        rvNotification.adapter = notiAdapter
        rvNotification.visibility = View.VISIBLE
        // The receiver is registered before the replay request is sent, so replies that arrive at
        // once are not missed.
        val filter = IntentFilter(Constant.ACTION_SHOW_NOTIFICATION)
        filter.addAction(Constant.ACTION_REMOVE_NOTIFICATION)
        Utils().registerAppReceiver(this, notificationReceiver, filter)
        // setPackage keeps the request inside the app; NLService answers with one show broadcast
        // per active notification.
        sendBroadcast(Intent(Constant.ACTION_GET_NOTIFICATION).setPackage(packageName))
    }

    /**
     * Asks the weather service for the last known location, off the main thread. The line stays
     * hidden on any failure.
     */
    @SuppressLint("MissingPermission", "SetTextI18n")
    private fun showWeather() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the newest last known fix across the enabled providers: a GPS fix with time 1000
        // and a network fix with time 2000 gives the network one. A missing permission, no
        // providers or no fixes end the method with the weather line hidden.
        val location = try {
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        } ?: return
        // A weather.url system property, when set, replaces the default base address; units=metric
        // makes the temperature come in degrees Celsius.
        val url = Uri.parse(System.getProperty("weather.url", Constant.WEATHER_URL)).buildUpon()
            .appendQueryParameter("lat", location.latitude.toString())
            .appendQueryParameter("lon", location.longitude.toString())
            .appendQueryParameter("units", "metric")
            .appendQueryParameter("appid", Constant.WEATHER_KEY)
            .build().toString()
        // Looked up on the main thread; the worker thread touches it only through runOnUiThread.
        val tvWeather: TVCustom = findViewById(R.id.tv_weather)
        Thread {
            try {
                // The blocking network read runs on this thread, because Android forbids network
                // calls on the main thread. A missing main.temp or weather[0].description field
                // throws and lands in the catch.
                val json = JSONObject(URL(url).readText())
                val temp = json.getJSONObject("main").getDouble("temp")
                val description = json.getJSONArray("weather").getJSONObject(0).getString("description")
                runOnUiThread {
                    // Math.round on a double gives a Long: 21.5 shows as 22, and -0.5 as 0.
                    tvWeather.text = Math.round(temp).toString() + "°C " + description
                    tvWeather.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Plays the unlock sound and vibration, then closes the lock screen.
     */
    private fun unlock() {
        Utils().playSoundAndVibrate(
            mContext,
            PreferenceUtils().getGestureSound(mContext),
            PreferenceUtils().getGestureVibrateDuration(mContext)
        )
        // finish ends the lock screen, which leads to onDestroy and its unregistrations.
        finish()
    }

    /**
     * A wave is a near reading followed by a far one.
     */
    override fun onSensorChanged(event: SensorEvent) {
        // Near means below the sensor's maximum range: on a 5 cm sensor, 0 is near and 5 is far.
        val near = event.values[0] < event.sensor.maximumRange
        if (near) {
            wasNear = true
        } else if (wasNear) {
            // Cleared before unlocking, so further far readings do not unlock again.
            wasNear = false
            unlock()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onDestroy() {
        sensorManager.unregisterListener(this)
        // unregisterReceiver throws for a receiver that was never registered, so it is called only
        // when showNotifications ran.
        if (notiAdapter != null) {
            unregisterReceiver(notificationReceiver)
        }
        super.onDestroy()
    }
}
