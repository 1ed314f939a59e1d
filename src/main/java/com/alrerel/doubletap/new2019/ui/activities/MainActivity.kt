/*
 * Settings screen for a gesture-driven lock feature. It reads stored choices into toggles and
 * labels, writes each change back through PreferenceUtils, starts or stops MyService, and tells
 * other components of lock changes with Constant broadcasts. onCreate runs in a fixed order:
 * system services, runtime permission check, view lookup, state restore, then listener wiring.
 * Features that need device admin or the notification listener leave their toggle checked, open a
 * system screen for a result, and settle the toggle in onActivityResult by querying the real
 * state. Swipe lock on Android M and up also needs overlay permission.
 */
package com.alrerel.doubletap.new2019.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ActivityOptions
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import android.widget.ToggleButton

import com.zer.android.newsdk.ZAndroidSDK
import com.alrerel.doubletap.new2019.R
import com.alrerel.doubletap.new2019.listeners.ClockSelectListener
import com.alrerel.doubletap.new2019.listeners.DeviceAdminPolicyListener
import com.alrerel.doubletap.new2019.listeners.RequestListener
import com.alrerel.doubletap.new2019.listeners.SoundListener
import com.alrerel.doubletap.new2019.listeners.VibrateListener
import com.alrerel.doubletap.new2019.services.MyDeviceAdmin
import com.alrerel.doubletap.new2019.services.MyService
import com.alrerel.doubletap.new2019.ui.dialogs.ClockSelectDialog
import com.alrerel.doubletap.new2019.ui.dialogs.DeviceAdminPolicyDialog
import com.alrerel.doubletap.new2019.ui.dialogs.DeviceAdminRequestDialog
import com.alrerel.doubletap.new2019.ui.dialogs.OverlayRequestDialog
import com.alrerel.doubletap.new2019.ui.dialogs.SoundDialog
import com.alrerel.doubletap.new2019.ui.dialogs.VibrateDialog
import com.alrerel.doubletap.new2019.utils.Ads
import com.alrerel.doubletap.new2019.utils.Constant
import com.alrerel.doubletap.new2019.utils.PreferenceUtils
import com.alrerel.doubletap.new2019.utils.Utils
import com.alrerel.doubletap.new2019.widgets.TCCustom
import com.alrerel.doubletap.new2019.widgets.TVCustom

/**
 * The activity is the one click and checked-change listener for every card and toggle, and it
 * dispatches on view id. A new control therefore needs a registration in initAction and a branch
 * in onClick or onCheckedChanged, or it does nothing.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Holds this activity. It is assigned first in initSystem, and every PreferenceUtils and Utils
     * call here reads it, so nothing may use it before initSystem runs.
     */
    private lateinit var mContext: Context

    // Request codes
    private val RESULT_ENABLE_DEVICE_ADMIN_NOTI_LOCK = 11
    /**
     * Each request code picks a branch in onActivityResult, so the codes must stay distinct from
     * one another. The three device-admin codes exist so a grant turns on only the feature that
     * asked for it.
     */
    private val RESULT_ENABLE_DEVICE_ADMIN_SENSOR_LOCK = 12
    private val RESULT_ENABLE_DEVICE_ADMIN_SWIPE_LOCK = 13
    private val RESULT_NOTIFICATION_LISTENER = 14
    /**
     * Used for the app-details settings screen opened after a permanent permission refusal. Coming
     * back from that screen re-runs the permission check in onActivityResult.
     */
    private val RESULT_INFORMATION = 15

    // Runtime permissions
    private val PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Used only with requestPermissions. Its answer goes to onRequestPermissionsResult rather than
     * onActivityResult.
     */
    private val PERMISSION_REQUEST_CODE = 20

    /**
     * Kept only to look up the proximity sensor in initSystem.
     */
    private lateinit var sensorManager: SensorManager
    private lateinit var toggleService: ToggleButton
    private lateinit var cvDoubleTap: CardView
    private lateinit var toggleDoubleTap: ToggleButton
    private lateinit var cvLongTap: CardView
    private lateinit var toggleLongTap: ToggleButton
    private lateinit var cvSensorUnlock: CardView
    private lateinit var toggleSensorUnlock: ToggleButton
    private lateinit var tvSensorUnlock: TVCustom
    private lateinit var imUnlockSensor: ImageView
    /**
     * Null when the device reports no proximity sensor. declareUI then greys out both sensor
     * features, and onClick refuses to flip them.
     */
    private var proximitySensor: Sensor? = null
    private lateinit var cvShowNotiIcon: CardView
    private lateinit var toggleShowNotiIcon: ToggleButton
    private lateinit var cvRemoveDeviceAdmin: CardView
    private lateinit var tvClockType: TCCustom
    private lateinit var cvClockType: CardView
    /**
     * Queried with isAdminActive before any lock feature is stored as on. It also removes the
     * admin in the remove-admin card.
     */
    private lateinit var deviceManager: DevicePolicyManager
    private lateinit var cvNotificationLock: CardView
    private lateinit var toggleNotificationLock: ToggleButton
    /**
     * Names the MyDeviceAdmin component. The same instance goes to isAdminActive,
     * removeActiveAdmin and the ACTION_ADD_DEVICE_ADMIN request, so all three refer to one admin.
     */
    private var mComponentName: ComponentName? = null
    private lateinit var cvSwipeLock: CardView
    private lateinit var toggleSwipeLock: ToggleButton
    private lateinit var cvShowBattery: CardView
    private lateinit var toggleShowBattery: ToggleButton
    private lateinit var cvShowWeather: CardView
    private lateinit var toggleShowWeather: ToggleButton
    private lateinit var cvSensorLock: CardView
    private lateinit var toggleSensorLock: ToggleButton
    private lateinit var tvSensorLock: TVCustom
    private lateinit var imLockSensor: ImageView
    private lateinit var cvVibrateUnlock: CardView
    private lateinit var tvVibrateUnlock: TVCustom
    private lateinit var imVibrateUnlock: ImageView
    private lateinit var cvSoundUnlock: CardView
    private lateinit var tvSoundUnlock: TVCustom
    private lateinit var imSoundUnlock: ImageView

    /**
     * The lock-side vibrate and sound views mirror the unlock-side ones above. They are filled
     * from separate preferences by setupVibrateLock and setupSoundLock.
     */
    private lateinit var cvVibrateLock: CardView
    private lateinit var tvVibrateLock: TVCustom
    private lateinit var imVibrateLock: ImageView
    private lateinit var cvSoundLock: CardView
    private lateinit var tvSoundLock: TVCustom
    private lateinit var imSoundLock: ImageView

    private lateinit var cvPolicy: CardView
    private lateinit var cvRate: CardView

    /**
     * The order matters. Views are looked up, then given their stored state, and only then get
     * listeners. If listeners were attached first, the isChecked writes in declareUI would fire
     * onCheckedChanged and start services, send broadcasts or open dialogs at launch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the theme gives this activity no action bar.
        supportActionBar!!.hide()
        // Must run before the permission check below, because that check and the dialogs read
        // mContext.
        initSystem()
        setContentView(R.layout.activity_main)
        // The check covers all four PERMISSIONS together. On M and up a shortfall starts the
        // request, and onRequestPermissionsResult continues the flow. The policy dialog is shown
        // here only when everything is already granted.
        if (Utils().checkPermissions(PERMISSIONS, mContext) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
            }
        } else {
            // The policy dialog appears on each launch until the user accepts it once. Accepting
            // stores the flag; cancelling closes the activity, so the screen cannot be used
            // without accepting.
            if (!PreferenceUtils().showDialogPolicy(mContext)) {
                val dialog = DeviceAdminPolicyDialog(mContext, object : DeviceAdminPolicyListener {
                    override fun onKnowClicked() {
                        PreferenceUtils().setShowDialogPolicy(mContext, true)
                    }

                    override fun onCancelClicked() {
                        finish()
                    }
                })
                // The dialog gets a transparent window background and a custom animation. It
                // cannot be dismissed by back or an outside touch, so one of its two buttons must
                // be used.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                // Stretches the dialog to the full physical display width in pixels and to full
                // height.
                dialog.window!!.setLayout(getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
            }

        }
        // View lookup must come before declareUI and initAction, which use every lateinit view.
        initUI()
        declareUI()
        initAction()
        // Ad setup comes after the UI is built, because the banner needs the layout_ads container
        // found in the inflated layout.
        ZAndroidSDK.init(this)
        val layout = findViewById<RelativeLayout>(R.id.layout_ads)
        Ads.loadInterstitialAds(this)
        // The banner is given its container and an AdsVisibilityListener built on that same
        // container.
        Ads.loadBannerAds(this, layout, AdsVisibilityListener(layout))
    }

    /**
     * Reads the display metrics of the whole device from the system resources, not the activity
     * window, so the value is the full screen width in pixels.
     */
    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    private fun initSystem() {
        mContext = this
        // System service lookups need only the context, so they can run before setContentView.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        deviceManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        mComponentName = ComponentName(mContext, MyDeviceAdmin::class.java)
        // Returns null when the hardware has no proximity sensor; declareUI and onClick test for
        // that.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    /**
     * Every id must exist in activity_main with the matching view type. A lookup that returns null
     * fails on its assignment to the non-null lateinit field, so a missing view shows up at
     * startup.
     */
    private fun initUI() {
        toggleService = findViewById(R.id.toggle_service)
        cvDoubleTap = findViewById(R.id.cv_double_tap)
        toggleDoubleTap = findViewById(R.id.toggle_double_tap)
        cvLongTap = findViewById(R.id.cv_long_tap)
        toggleLongTap = findViewById(R.id.toggle_long_tap)
        cvSensorUnlock = findViewById(R.id.cv_sensor_unlock)
        toggleSensorUnlock = findViewById(R.id.toggle_sensor_unlock)
        tvSensorUnlock = findViewById(R.id.tv_sensor_unlock)
        imUnlockSensor = findViewById(R.id.im_unlock_sensor)
        cvShowNotiIcon = findViewById(R.id.cv_show_noti_icon)
        toggleShowNotiIcon = findViewById(R.id.toggle_show_noti_icon)
        cvRemoveDeviceAdmin = findViewById(R.id.cv_remove_device_admin)
        tvClockType = findViewById(R.id.tv_clock_type)
        cvClockType = findViewById(R.id.cv_clock_type)
        cvNotificationLock = findViewById(R.id.cv_notification_lock)
        toggleNotificationLock = findViewById(R.id.toggle_notification_lock)
        cvSwipeLock = findViewById(R.id.cv_swipe_lock)
        toggleSwipeLock = findViewById(R.id.toggle_swipe_lock)
        cvShowBattery = findViewById(R.id.cv_show_battery)
        toggleShowBattery = findViewById(R.id.toggle_show_battery)
        cvShowWeather = findViewById(R.id.cv_show_weather)
        toggleShowWeather = findViewById(R.id.toggle_show_weather)
        cvSensorLock = findViewById(R.id.cv_sensor_lock)
        toggleSensorLock = findViewById(R.id.toggle_sensor_lock)
        tvSensorLock = findViewById(R.id.tv_sensor_lock)
        imLockSensor = findViewById(R.id.im_lock_sensor)
        cvVibrateUnlock = findViewById(R.id.cv_vibrate_unlock)
        tvVibrateUnlock = findViewById(R.id.tv_vibrate_unlock)
        imVibrateUnlock = findViewById(R.id.im_vibrate_unlock)
        cvSoundUnlock = findViewById(R.id.cv_sound_unlock)
        tvSoundUnlock = findViewById(R.id.tv_sound_unlock)
        imSoundUnlock = findViewById(R.id.im_sound_unlock)
        cvVibrateLock = findViewById(R.id.cv_vibrate_lock)
        tvVibrateLock = findViewById(R.id.tv_vibrate_lock)
        imVibrateLock = findViewById(R.id.im_vibrate_lock)
        cvSoundLock = findViewById(R.id.cv_sound_lock)
        tvSoundLock = findViewById(R.id.tv_sound_lock)
        imSoundLock = findViewById(R.id.im_sound_lock)
        cvPolicy = findViewById(R.id.cv_policy)
        cvRate = findViewById(R.id.cv_rate)
    }

    @SuppressLint("SetTextI18n")
    private fun declareUI() {
        // Restores the switch from the stored flag only. It does not check whether MyService is
        // actually running.
        toggleService.isChecked = PreferenceUtils().serviceEnabled(mContext)
        // Without a sensor, both sensor toggles are disabled and shown with the disabled colour
        // and icons, whatever their stored values. Their checked state is not restored in that
        // case.
        if (proximitySensor == null) {
            tvSensorUnlock.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisable))
            toggleSensorUnlock.isEnabled = false
            imUnlockSensor.setImageResource(R.drawable.ic_unlock_sensor_disabled)
            tvSensorLock.setTextColor(ContextCompat.getColor(mContext, R.color.colorDisable))
            toggleSensorLock.isEnabled = false
            imLockSensor.setImageResource(R.drawable.ic_sensor_lock_disabled)
        } else {
            tvSensorUnlock.setTextColor(Color.WHITE)
            toggleSensorUnlock.isEnabled = true
            toggleSensorUnlock.isChecked = PreferenceUtils().hasSensorUnlock(mContext)
            imUnlockSensor.setImageResource(R.drawable.ic_unlock_sensor)
            toggleSensorLock.isEnabled = true
            toggleSensorLock.isChecked = PreferenceUtils().hasSensorLock(mContext)
            imLockSensor.setImageResource(R.drawable.ic_lock_sensor)
        }
        // Double tap and long tap share one stored boolean and always show opposite states. For
        // example, a stored true checks double tap and unchecks long tap.
        toggleDoubleTap.isChecked = PreferenceUtils().hasDoubleTap(mContext)
        toggleLongTap.isChecked = !PreferenceUtils().hasDoubleTap(mContext)
        toggleNotificationLock.isChecked = PreferenceUtils().hasNotificationLock(mContext)

        toggleSwipeLock.isChecked = PreferenceUtils().hasSwipeLock(mContext)
        toggleShowBattery.isChecked = PreferenceUtils().hasShowBattery(mContext)
        toggleShowWeather.isChecked = PreferenceUtils().hasShowWeather(mContext)
        // The clock-type label is drawn in the stored clock font, so the label itself previews the
        // choice.
        tvClockType.applyCustomFont(mContext, PreferenceUtils().getClockFont(mContext))
        toggleShowNotiIcon.isChecked = PreferenceUtils().hasShowNotification(mContext)
        // The four label helpers below only format stored values. The dialogs in onClick call them
        // again after saving a new value.
        setupSoundUnlock()
        setupVibrateUnlock()
        setupSoundLock()
        setupVibrateLock()
    }

    /**
     * Maps the stored lock sound, a raw resource id, to its label and icon. For example, a stored
     * R.raw.lock_3 shows the sound_3 string with the sound icon. Any value outside lock_1 to
     * lock_5, including whatever the preference returns when nothing was chosen, shows no sound.
     */
    @SuppressLint("SetTextI18n")
    private fun setupSoundLock() {
        // The when matches resource ids directly. Adding a sound means a new raw file plus a
        // branch here and in setupSoundUnlock, or the new sound is labelled as no sound.
        when (PreferenceUtils().getLockSound(mContext)) {
            R.raw.lock_1 -> {
                tvSoundLock.text = getString(R.string.sound_1)
                imSoundLock.setImageResource(R.drawable.ic_sound)
            }
            R.raw.lock_2 -> {
                tvSoundLock.text = getString(R.string.sound_2)
                imSoundLock.setImageResource(R.drawable.ic_sound)
            }
            R.raw.lock_3 -> {
                tvSoundLock.text = getString(R.string.sound_3)
                imSoundLock.setImageResource(R.drawable.ic_sound)
            }
            R.raw.lock_4 -> {
                tvSoundLock.text = getString(R.string.sound_4)
                imSoundLock.setImageResource(R.drawable.ic_sound)
            }
            R.raw.lock_5 -> {
                tvSoundLock.text = getString(R.string.sound_5)
                imSoundLock.setImageResource(R.drawable.ic_sound)
            }
            else -> {
                tvSoundLock.text = getString(R.string.no_sound)
                imSoundLock.setImageResource(R.drawable.ic_no_sound)
            }
        }
    }

    /**
     * Same mapping as setupSoundLock, but it reads the gesture sound preference. The unlock side
     * uses the same lock_1 to lock_5 raw files.
     */
    @SuppressLint("SetTextI18n")
    private fun setupSoundUnlock() {
        when (PreferenceUtils().getGestureSound(mContext)) {
            R.raw.lock_1 -> {
                tvSoundUnlock.text = getString(R.string.sound_1)
                imSoundUnlock.setImageResource(R.drawable.ic_sound)
            }
            R.raw.lock_2 -> {
                tvSoundUnlock.text = getString(R.string.sound_2)
                imSoundUnlock.setImageResource(R.drawable.ic_sound)
            }
            R.raw.lock_3 -> {
                tvSoundUnlock.text = getString(R.string.sound_3)
                imSoundUnlock.setImageResource(R.drawable.ic_sound)
            }
            R.raw.lock_4 -> {
                tvSoundUnlock.text = getString(R.string.sound_4)
                imSoundUnlock.setImageResource(R.drawable.ic_sound)
            }
            R.raw.lock_5 -> {
                tvSoundUnlock.text = getString(R.string.sound_5)
                imSoundUnlock.setImageResource(R.drawable.ic_sound)
            }
            else -> {
                tvSoundUnlock.text = getString(R.string.no_sound)
                imSoundUnlock.setImageResource(R.drawable.ic_no_sound)
            }
        }
    }

    /**
     * Shows the lock vibration length. 0 means no vibration, exactly 1000 uses the one-second
     * string, and any other value is printed raw in milliseconds. For example, 250 becomes "250
     * ms".
     */
    @SuppressLint("SetTextI18n")
    private fun setupVibrateLock() {
        // The preference is read anew in each test, so up to three reads happen per call.
        if (PreferenceUtils().getLockVibrateDuration(mContext) == 0L) {
            tvVibrateLock.text = getString(R.string.no_vibrate)
            imVibrateLock.setImageResource(R.drawable.ic_no_vibrate)
        } else if (PreferenceUtils().getLockVibrateDuration(mContext) == 1000L) {
            tvVibrateLock.text = getString(R.string.one_second)
            imVibrateLock.setImageResource(R.drawable.ic_vibrate)
        } else {
            tvVibrateLock.text = PreferenceUtils().getLockVibrateDuration(mContext).toString() + " ms"
            imVibrateLock.setImageResource(R.drawable.ic_vibrate)
        }
    }

    /**
     * Same three-way choice as setupVibrateLock, applied to the gesture vibration duration.
     */
    @SuppressLint("SetTextI18n")
    private fun setupVibrateUnlock() {
        if (PreferenceUtils().getGestureVibrateDuration(mContext) == 0L) {
            tvVibrateUnlock.text = getString(R.string.no_vibrate)
            imVibrateUnlock.setImageResource(R.drawable.ic_no_vibrate)
        } else if (PreferenceUtils().getGestureVibrateDuration(mContext) == 1000L) {
            tvVibrateUnlock.text = getString(R.string.one_second)
            imVibrateUnlock.setImageResource(R.drawable.ic_vibrate)
        } else {
            tvVibrateUnlock.text = PreferenceUtils().getGestureVibrateDuration(mContext).toString() + " ms"
            imVibrateUnlock.setImageResource(R.drawable.ic_vibrate)
        }
    }

    /**
     * Cards only flip their toggle in onClick. Every side effect then runs through
     * onCheckedChanged, so tapping a card and tapping its switch behave the same.
     */
    private fun initAction() {
        toggleService.setOnCheckedChangeListener(this)
        toggleDoubleTap.setOnCheckedChangeListener(this)
        toggleLongTap.setOnCheckedChangeListener(this)
        toggleSensorUnlock.setOnCheckedChangeListener(this)
        toggleShowNotiIcon.setOnCheckedChangeListener(this)
        toggleNotificationLock.setOnCheckedChangeListener(this)
        toggleSwipeLock.setOnCheckedChangeListener(this)
        toggleSensorLock.setOnCheckedChangeListener(this)
        toggleShowBattery.setOnCheckedChangeListener(this)
        toggleShowWeather.setOnCheckedChangeListener(this)

        cvDoubleTap.setOnClickListener(this)
        cvLongTap.setOnClickListener(this)
        cvSensorUnlock.setOnClickListener(this)
        cvShowNotiIcon.setOnClickListener(this)

        cvVibrateUnlock.setOnClickListener(this)
        cvSoundUnlock.setOnClickListener(this)
        cvVibrateLock.setOnClickListener(this)
        cvSoundLock.setOnClickListener(this)
        // These cards have no toggle of their own. They open dialogs, remove the admin, or start
        // another screen directly in onClick.
        cvClockType.setOnClickListener(this)
        cvNotificationLock.setOnClickListener(this)
        cvSwipeLock.setOnClickListener(this)
        cvSensorLock.setOnClickListener(this)
        cvRemoveDeviceAdmin.setOnClickListener(this)
        cvShowBattery.setOnClickListener(this)
        cvShowWeather.setOnClickListener(this)
        cvPolicy.setOnClickListener(this)
        cvRate.setOnClickListener(this)
    }

    /**
     * Runs for user taps and for every programmatic isChecked change that alters the state. That
     * includes the unchecks done by dialogs, onActivityResult and the remove-admin card. Those
     * unchecks re-enter the matching false branch below, which stores false and, for notification
     * lock, sends the disable broadcast.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The non-null assertion relies on the framework always passing the button that changed.
        when (buttonView!!.id) {
            R.id.toggle_double_tap -> {
                // The two tap toggles drive each other, and the recursion ends because an
                // unchanged state fires no callback. Trace: checking double tap sets long tap to
                // false; that call sets double tap to true, which is unchanged so nothing fires,
                // and stores true; control then returns here and stores true again.
                toggleLongTap.isChecked = !isChecked
                PreferenceUtils().setHasDoubleTap(mContext, isChecked)
            }

            R.id.toggle_long_tap -> {
                toggleDoubleTap.isChecked = !isChecked
                // Stores the inverse, because the single preference records double tap. Checking
                // long tap stores false.
                PreferenceUtils().setHasDoubleTap(mContext, !isChecked)
            }

            R.id.toggle_sensor_unlock -> {
                PreferenceUtils().setHasSensorUnlock(mContext, isChecked)
            }

            R.id.toggle_service -> {
                if (isChecked) {
                    // Starting and persisting go together, so the restored switch in declareUI
                    // matches what was last requested.
                    startService(Intent(mContext, MyService::class.java))
                    PreferenceUtils().setServiceState(mContext, true)
                } else {
                    stopService(Intent(mContext, MyService::class.java))
                    PreferenceUtils().setServiceState(mContext, false)
                }
            }

            R.id.toggle_show_noti_icon -> {
                // If the listener service is not running, the toggle stays checked and nothing is
                // stored yet. The real outcome is written when the settings screen returns under
                // RESULT_NOTIFICATION_LISTENER.
                if (isChecked) {
                    if (Utils().isNLServiceRunning(mContext)) {
                        PreferenceUtils().setShowNotification(true, mContext)
                    } else {
                        startActivityForResult(
                            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                            RESULT_NOTIFICATION_LISTENER
                        )
                    }
                } else {
                    PreferenceUtils().setShowNotification(false, mContext)
                }
            }
            // The feature is stored as on only while device admin is active. Without admin the
            // toggle stays checked while the request dialog and the admin screen are open. The
            // grant is settled under RESULT_ENABLE_DEVICE_ADMIN_NOTI_LOCK.
            R.id.toggle_notification_lock -> {
                if (isChecked) {
                    if (deviceManager.isAdminActive(mComponentName)) {
                        PreferenceUtils().setNotificationLock(isChecked, mContext)
                        mContext.sendBroadcast(Intent(Constant.ACTION_ENABLE_NOTIFICATION_LOCK))
                    } else {
                        val dialog = DeviceAdminRequestDialog(mContext, object : RequestListener {
                            override fun onCancelClicked() {
                                // Unchecking here re-enters this branch with false, which stores
                                // false and sends the disable broadcast.
                                toggleNotificationLock.isChecked = false
                            }

                            override fun onGrantClicked() {
                                // Opens the system screen that asks the user to activate the
                                // MyDeviceAdmin component. onActivityResult decides the result by
                                // querying isAdminActive.
                                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName)
                                startActivityForResult(
                                    intent,
                                    RESULT_ENABLE_DEVICE_ADMIN_NOTI_LOCK
                                )
                            }

                        })
                        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                    }
                } else {
                    PreferenceUtils().setNotificationLock(isChecked, mContext)
                    mContext.sendBroadcast(Intent(Constant.ACTION_DISABLE_NOTIFICATION_LOCK))
                }
            }

            // Below M, only device admin is required. On M and up, overlay permission is checked
            // first and admin second, so a user without either sees the overlay dialog first.
            // Turning it off only stores false; unlike notification lock, no broadcast is sent.
            R.id.toggle_swipe_lock -> {
                if (isChecked) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (deviceManager.isAdminActive(mComponentName)) {
                            PreferenceUtils().setSwipeLock(isChecked, mContext)
                            sendBroadcast(Intent(Constant.ACTION_SWIPE_LOCK))
                        } else {
                            val dialog = DeviceAdminRequestDialog(mContext, object : RequestListener {
                                override fun onCancelClicked() {
                                    toggleSwipeLock.isChecked = false
                                }

                                override fun onGrantClicked() {
                                    val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName)
                                    startActivityForResult(
                                        intent,
                                        RESULT_ENABLE_DEVICE_ADMIN_SWIPE_LOCK
                                    )
                                }

                            })
                            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setCancelable(false)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.show()
                        }
                    } else {
                        // Settings.canDrawOverlays exists only from M, which the enclosing SDK
                        // test ensures.
                        if (Settings.canDrawOverlays(mContext)) {
                            if (deviceManager.isAdminActive(mComponentName)) {
                                PreferenceUtils().setSwipeLock(isChecked, mContext)
                                sendBroadcast(Intent(Constant.ACTION_SWIPE_LOCK))
                            } else {
                                val dialog = DeviceAdminRequestDialog(mContext, object : RequestListener {
                                    override fun onCancelClicked() {
                                        toggleSwipeLock.isChecked = false
                                    }

                                    override fun onGrantClicked() {
                                        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName)
                                        startActivityForResult(
                                            intent,
                                            RESULT_ENABLE_DEVICE_ADMIN_SWIPE_LOCK
                                        )
                                    }

                                })

                                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.show()
                            }
                        } else {
                            // Without overlay permission nothing is stored and no admin request is
                            // made.
                            val dialog = OverlayRequestDialog(mContext, object : RequestListener {
                                override fun onCancelClicked() {
                                    toggleSwipeLock.isChecked = false
                                }

                                override fun onGrantClicked() {
                                    // The toggle is unchecked before the overlay settings screen
                                    // opens. That screen is started without a request code, so no
                                    // result comes back, and the user must turn the switch on
                                    // again after granting.
                                    toggleSwipeLock.isChecked = false
                                    startActivity(
                                        Intent(
                                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + packageName)
                                        )
                                    )
                                }

                            })
                            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setCancelable(false)
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.show()
                        }
                    }
                } else {
                    PreferenceUtils().setSwipeLock(isChecked, mContext)
                }
            }

            // Same device-admin gate as notification lock, but with its own request code and no
            // broadcast in either direction.
            R.id.toggle_sensor_lock -> {
                if (isChecked) {
                    if (deviceManager.isAdminActive(mComponentName)) {
                        PreferenceUtils().setSensorLock(isChecked, mContext)
                    } else {
                        val dialog = DeviceAdminRequestDialog(mContext, object : RequestListener {
                            override fun onCancelClicked() {
                                toggleSensorLock.isChecked = false
                            }

                            override fun onGrantClicked() {
                                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mComponentName)
                                startActivityForResult(
                                    intent,
                                    RESULT_ENABLE_DEVICE_ADMIN_SENSOR_LOCK
                                )
                            }

                        })
                        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                    }
                } else {
                    PreferenceUtils().setSensorLock(isChecked, mContext)
                }
            }

            R.id.toggle_show_battery -> {
                // Battery and weather display need no permission, so their state is stored at
                // once.
                PreferenceUtils().setShowBattery(isChecked, mContext)
            }

            R.id.toggle_show_weather -> {
                PreferenceUtils().setShowWeather(isChecked, mContext)
            }
        }
    }

    /**
     * Most cards flip their toggle and leave the checks to onCheckedChanged. The rest open dialogs
     * or screens directly.
     */
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cv_double_tap -> {
                toggleDoubleTap.isChecked = !toggleDoubleTap.isChecked
            }

            R.id.cv_long_tap -> {
                toggleLongTap.isChecked = !toggleLongTap.isChecked
            }

            R.id.cv_sensor_unlock -> {
                // The sensor toggles are disabled in declareUI, but isChecked could still be
                // changed from code. This guard keeps a card tap from turning on a feature the
                // hardware cannot support.
                if (proximitySensor == null) {
                    Toast.makeText(mContext, getString(R.string.this_device_not_support_sensor), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    toggleSensorUnlock.isChecked = !toggleSensorUnlock.isChecked
                }
            }

            R.id.cv_notification_lock -> {
                toggleNotificationLock.isChecked = !toggleNotificationLock.isChecked
            }

            R.id.cv_swipe_lock -> {
                toggleSwipeLock.isChecked = !toggleSwipeLock.isChecked
            }

            R.id.cv_sensor_lock -> {
                if (proximitySensor == null) {
                    Toast.makeText(mContext, getString(R.string.this_device_not_support_sensor), Toast.LENGTH_SHORT)
                        .show()
                } else {
                    toggleSensorLock.isChecked = !toggleSensorLock.isChecked
                }
            }

            R.id.cv_clock_type -> {
                // Unlike the permission dialogs, this one keeps the default cancel behaviour, so
                // back or an outside touch closes it without saving.
                val dialog = ClockSelectDialog(mContext, object : ClockSelectListener {
                    override fun onOkClicked(fontName: String) {
                        PreferenceUtils().setClockFont(fontName, mContext)
                        // The label is re-read from preferences rather than using fontName, so it
                        // shows what was actually stored.
                        tvClockType.applyCustomFont(mContext, PreferenceUtils().getClockFont(mContext))
                    }

                })
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
            }

            R.id.cv_show_noti_icon -> {
                toggleShowNotiIcon.isChecked = !toggleShowNotiIcon.isChecked
            }

            // Removal needs an active admin. Afterwards the three admin-dependent toggles are
            // unchecked. Each uncheck goes through its false branch and stores false; notification
            // lock also sends its disable broadcast.
            R.id.cv_remove_device_admin -> {
                if (deviceManager.isAdminActive(mComponentName)) {
                    deviceManager.removeActiveAdmin(mComponentName)
                    // The card hides once the admin is gone. It is made visible again in
                    // onActivityResult after a later grant.
                    cvRemoveDeviceAdmin.visibility = View.GONE
                    Toast.makeText(mContext, getString(R.string.device_admin_was_remove), Toast.LENGTH_SHORT).show()
                    toggleNotificationLock.isChecked = false
                    toggleSensorLock.isChecked = false
                    toggleSwipeLock.isChecked = false
                } else {
                    Toast.makeText(mContext, getString(R.string.device_manager_is_not_enabled), Toast.LENGTH_SHORT)
                        .show()
                }
            }

            R.id.cv_show_battery -> {
                toggleShowBattery.isChecked = !toggleShowBattery.isChecked
            }

            R.id.cv_show_weather -> {
                toggleShowWeather.isChecked = !toggleShowWeather.isChecked
            }

            R.id.cv_sound_unlock -> {
                // The boolean tells SoundDialog it is choosing the unlock sound; the lock card
                // passes false. After OK the new id is stored and the label rebuilt from
                // preferences. Cancel changes nothing.
                val dialog = SoundDialog(mContext, true, object : SoundListener {
                    override fun onOkClicked(soundId: Int) {
                        PreferenceUtils().setUnlockSound(soundId, mContext)
                        setupSoundUnlock()
                    }

                    override fun onCancelClicked() {

                    }
                })
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
            }

            R.id.cv_vibrate_unlock -> {
                // Same pattern as the sound dialog. true selects the unlock vibration, and the
                // chosen duration in milliseconds is stored before the label is redrawn.
                val dialog = VibrateDialog(mContext, true, object : VibrateListener {
                    override fun onCancelClicked() {

                    }

                    override fun onOkClicked(vibrateDuration: Long) {
                        PreferenceUtils().setUnlockVibrateDuration(vibrateDuration, mContext)
                        setupVibrateUnlock()
                    }

                })
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
            }

            R.id.cv_sound_lock -> {
                val dialog = SoundDialog(mContext, false, object : SoundListener {
                    override fun onOkClicked(soundId: Int) {
                        PreferenceUtils().setLockSound(soundId, mContext)
                        setupSoundLock()
                    }

                    override fun onCancelClicked() {

                    }
                })
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
            }

            R.id.cv_vibrate_lock -> {
                // Lock-side variant: false is passed to the dialog, and the duration goes to the
                // lock preference that setupVibrateLock reads.
                val dialog = VibrateDialog(mContext, false, object : VibrateListener {
                    override fun onCancelClicked() {

                    }

                    override fun onOkClicked(vibrateDuration: Long) {
                        PreferenceUtils().setLockVibrateDuration(vibrateDuration, mContext)
                        setupVibrateLock()
                    }

                })
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
            }

            R.id.cv_policy -> {
                // Opens the policy screen with a custom enter and exit animation given through
                // ActivityOptions.
                val options = ActivityOptions
                    .makeCustomAnimation(mContext, R.anim.anim_enter_rtl, R.anim.anim_exit_rtl)
                    .toBundle()
                startActivity(Intent(mContext, PolicyActivity::class.java), options)
            }

            R.id.cv_rate -> {
                Utils().rateApp(mContext)
            }
        }
    }

    /**
     * Every branch ignores resultCode and data. It queries the actual state instead, so backing
     * out of a system screen and refusing there are handled the same way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RESULT_ENABLE_DEVICE_ADMIN_NOTI_LOCK) {
            // Example: the user grants admin, so isAdminActive is true. The preference is stored,
            // the enable broadcast is sent, and the remove-admin card appears. The toggle is
            // already checked, so no callback fires.
            if (deviceManager.isAdminActive(mComponentName)) {
                PreferenceUtils().setNotificationLock(true, mContext)
                mContext.sendBroadcast(Intent(Constant.ACTION_ENABLE_NOTIFICATION_LOCK))
                cvRemoveDeviceAdmin.visibility = View.VISIBLE
            } else {
                // This uncheck re-enters onCheckedChanged with false, which also stores false and
                // broadcasts the disable action before the toast shows.
                toggleNotificationLock.isChecked = false
                Toast.makeText(mContext, getString(R.string.device_admin_not_granted), Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == RESULT_ENABLE_DEVICE_ADMIN_SENSOR_LOCK) {
            if (deviceManager.isAdminActive(mComponentName)) {
                PreferenceUtils().setSensorLock(true, mContext)
                cvRemoveDeviceAdmin.visibility = View.VISIBLE
            } else {
                toggleSensorLock.isChecked = false
                Toast.makeText(mContext, getString(R.string.device_admin_not_granted), Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == RESULT_ENABLE_DEVICE_ADMIN_SWIPE_LOCK) {
            if (deviceManager.isAdminActive(mComponentName)) {
                PreferenceUtils().setSwipeLock(true, mContext)
                sendBroadcast(Intent(Constant.ACTION_SWIPE_LOCK))
                cvRemoveDeviceAdmin.visibility = View.VISIBLE
            } else {
                toggleSwipeLock.isChecked = false
                Toast.makeText(mContext, getString(R.string.device_admin_not_granted), Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == RESULT_NOTIFICATION_LISTENER) {
            if (Utils().isNLServiceRunning(mContext)) {
                // If the toggle is already checked, this fires nothing. If it is not, the handler
                // runs, finds the service running and stores true, which the next line writes
                // again.
                toggleShowNotiIcon.isChecked = true
                PreferenceUtils().setShowNotification(true, mContext)
            } else {
                // The uncheck fires the false branch, which already stores false. The explicit
                // write also covers the case where the toggle was already unchecked.
                toggleShowNotiIcon.isChecked = false
                PreferenceUtils().setShowNotification(false, mContext)
            }
        } else if (requestCode == RESULT_INFORMATION) {

            // Returning from the app-details screen repeats the check done in
            // onRequestPermissionsResult. Until all four permissions are granted, the user is sent
            // around again: to app settings when a refusal is permanent, or to the system prompt
            // otherwise.
            if (Utils().checkPermissions(PERMISSIONS, mContext) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, getString(R.string.please_grant_permission), Toast.LENGTH_SHORT).show()
                if (!checkShouldShowRequestPermissionRationale()) {
                    // A permanent refusal blocks the prompt, so the app-details screen is opened
                    // under RESULT_INFORMATION to come back here.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", mContext.packageName, null)
                    startActivityForResult(intent, RESULT_INFORMATION)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                }
            } else {
                // With everything granted, the flow continues as in onCreate and shows the policy
                // dialog unless it was already accepted.
                if (!PreferenceUtils().showDialogPolicy(mContext)) {
                    val dialog = DeviceAdminPolicyDialog(mContext, object : DeviceAdminPolicyListener {
                        override fun onKnowClicked() {
                            PreferenceUtils().setShowDialogPolicy(mContext, true)
                        }

                        override fun onCancelClicked() {
                            finish()
                        }
                    })
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.window!!.setLayout(getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }

        } else {
            // Request codes not listed above are passed to the base class.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * grantResults is not used. All four PERMISSIONS are checked again, so a partial grant counts
     * as a refusal and restarts the request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Example: location is granted but storage is refused. A toast appears; if storage can
            // still show a rationale, the prompt appears again; otherwise app settings open.
            if (Utils().checkPermissions(PERMISSIONS, mContext) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, getString(R.string.please_grant_permission), Toast.LENGTH_SHORT).show()
                if (!checkShouldShowRequestPermissionRationale()) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", mContext.packageName, null)
                    startActivityForResult(intent, RESULT_INFORMATION)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                }
            } else {
                // Same policy-dialog step as onCreate. It is reached here on the first run, when
                // the permissions were granted only through the prompt.
                if (!PreferenceUtils().showDialogPolicy(mContext)) {
                    val dialog = DeviceAdminPolicyDialog(mContext, object : DeviceAdminPolicyListener {
                        override fun onKnowClicked() {
                            PreferenceUtils().setShowDialogPolicy(mContext, true)
                        }

                        override fun onCancelClicked() {
                            finish()
                        }
                    })
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.window!!.setLayout(getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT)

                }
            }
        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The M-only permission calls are reached only after requestPermissions has run, and that is
     * called only on M and up.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun checkShouldShowRequestPermissionRationale(): Boolean {
        // Granted permissions report no rationale, so only the refused ones count: returns false as
        // soon as one of them reports none, and true only if every one would show one. An empty
        // list would give true.
        for (permission in PERMISSIONS) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) continue
            // After a denial, a false answer means the user chose not to be asked again. Callers
            // then send the user to the app-details screen instead of prompting.
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false
            }
        }
        // True means every refused permission can still be asked for through the normal prompt.
        return true
    }
}
