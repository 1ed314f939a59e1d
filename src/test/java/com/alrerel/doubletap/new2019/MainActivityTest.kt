/*
 * Robolectric tests of the settings screen. Most build MainActivity, click its cards or toggles,
 * and check the stored preferences, toasts, dialogs, broadcasts and started intents that follow.
 * Screens that leave the app, such as the permission prompt, app details, device admin, overlay
 * and listener settings, are replayed by answering the activity's last startActivityForResult
 * through its shadow. Some tests launch a second MainActivity to prove a state was stored rather
 * than only shown, and a few call Utils directly for the permission and listener checks.
 */
package com.alrerel.doubletap.new2019

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.alrerel.doubletap.new2019.services.MyDeviceAdmin
import com.alrerel.doubletap.new2019.services.MyService
import com.alrerel.doubletap.new2019.services.NLService
import com.alrerel.doubletap.new2019.ui.activities.MainActivity
import com.alrerel.doubletap.new2019.ui.activities.PolicyActivity
import com.alrerel.doubletap.new2019.ui.dialogs.ClockSelectDialog
import com.alrerel.doubletap.new2019.ui.dialogs.DeviceAdminPolicyDialog
import com.alrerel.doubletap.new2019.ui.dialogs.DeviceAdminRequestDialog
import com.alrerel.doubletap.new2019.ui.dialogs.OverlayRequestDialog
import com.alrerel.doubletap.new2019.ui.dialogs.SoundDialog
import com.alrerel.doubletap.new2019.ui.dialogs.VibrateDialog
import com.alrerel.doubletap.new2019.utils.Ads
import com.alrerel.doubletap.new2019.utils.Constant
import com.alrerel.doubletap.new2019.utils.Utils
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun MainActivity.toggle(id: Int) = findViewById<ToggleButton>(id)
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * createdFromResId gives the resource an ImageView's drawable was loaded from, so icons are
     * compared by resource id.
     */
    private fun MainActivity.imageRes(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    /**
     * The most recent dialog shown anywhere in the test, so checks after ShadowDialog.reset see
     * only newer ones.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun dialogClick(id: Int) = dialog().findViewById<View>(id).performClick()
    private fun broadcasts() = shadowOf(app).broadcastIntents.map { it.action }

    /** Answers the activity's last startActivityForResult, as the screen it opened would. */
    private fun MainActivity.returnResult() {
        // nextStartedActivityForResult removes the request from the queue, so each call answers
        // the next one, with RESULT_OK and no data.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    /** Answers the system's permission dialog: all granted, or all refused. */
    private fun MainActivity.answerPermissions(granted: Boolean) {
        // Grants are recorded before the answer so any permission check made while handling it
        // matches what the dialog reported.
        if (granted) shadowOf(app).grantPermissions(*PERMISSIONS)
        // Four results, matching the indexes 0 to 3 these tests use in PERMISSIONS; the extras use
        // the keys the platform's request-permissions screen answers with.
        val results = IntArray(4) { if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    /**
     * The action Activity.requestPermissions starts, so finding it next in the queue means the app
     * asked again.
     */
    private val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"

    @Test
    fun refusedPermissionsOpenAppDetailsThenPolicyDialogShowsOnceGranted() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first setup asks for PERMISSIONS in their stored order.
        assertEquals(PERMISSIONS.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        activity.answerPermissions(false)
        assertEquals(app.getString(R.string.please_grant_permission), ShadowToast.getTextOfLatestToast())
        // peek leaves the details request queued, so returnResult below answers this same request
        // after the grant.
        val details = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:" + app.packageName, details.dataString)
        assertNull(ShadowDialog.getLatestDialog())

        shadowOf(app).grantPermissions(*PERMISSIONS)
        activity.returnResult()
        // Coming back from app details with everything granted brings up the device admin policy
        // dialog.
        assertTrue(dialog() is DeviceAdminPolicyDialog && dialog().isShowing)
        dialogClick(R.id.tv_know)
        assertTrue(prefs.showDialogPolicy(app))
        // Without the reset getLatestDialog would still return the first dialog; the second launch
        // shows none because tv_know stored showDialogPolicy as true.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun refusedPermissionsAreAskedAgainWhereTheSystemWouldAskAndGrantedOnesShowThePolicy() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With a rationale reported for each permission, a refusal counts as ask-again and the
        // request screen is started again instead of app details.
        PERMISSIONS.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        activity.answerPermissions(false)
        assertEquals(REQUEST_PERMISSIONS, shadowOf(activity).peekNextStartedActivityForResult().intent.action)
        // Location granted, storage refused: granted ones report no rationale, storage is asked again.
        shadowOf(app).grantPermissions(*PERMISSIONS.copyOf(2).requireNoNulls())
        PERMISSIONS.take(2).forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        activity.answerPermissions(false)
        assertEquals(REQUEST_PERMISSIONS, shadowOf(activity).peekNextStartedActivityForResult().intent.action)
        activity.answerPermissions(true)
        assertTrue(dialog() is DeviceAdminPolicyDialog)
    }

    @Test
    fun checkPermissionsIsGrantedOnlyWhenEveryOneIs() {
        // copyOf(3) takes the first three names and requireNoNulls turns its nullable array into
        // Array<String> for the spread; one ungranted name makes the combined result DENIED.
        shadowOf(app).grantPermissions(*PERMISSIONS.copyOf(3).requireNoNulls())
        assertEquals(PackageManager.PERMISSION_DENIED, Utils().checkPermissions(PERMISSIONS, app))
        shadowOf(app).grantPermissions(PERMISSIONS[3])
        assertEquals(PackageManager.PERMISSION_GRANTED, Utils().checkPermissions(PERMISSIONS, app))
    }

    @Test
    fun policyDialogCancelClosesTheApp() {
        // Granting before launch makes the policy dialog appear on the first setup; cancel closes
        // the app and leaves showDialogPolicy false.
        shadowOf(app).grantPermissions(*PERMISSIONS)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dialogClick(R.id.tv_cancel)
        assertTrue(activity.isFinishing)
        assertFalse(prefs.showDialogPolicy(app))
    }

    @Test
    fun serviceToggleStartsAndStopsMyServiceAndIsRestored() {
        val activity = launchMain()
        activity.toggle(R.id.toggle_service).performClick()
        // nextStartedService pops the start intent; the fresh launch on the next line proves the
        // on state is read back from storage, not only shown.
        assertEquals(MyService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(launchMain().toggle(R.id.toggle_service).isChecked)
        activity.toggle(R.id.toggle_service).performClick()
        assertEquals(MyService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(prefs.serviceEnabled(app))
    }

    @Test
    fun doubleTapAndLongTapStayOppositeOnOnePreference() {
        val activity = launchMain()
        activity.click(R.id.cv_long_tap)
        assertFalse(activity.toggle(R.id.toggle_double_tap).isChecked)
        assertFalse(prefs.hasDoubleTap(app))
        activity.toggle(R.id.toggle_double_tap).performClick()
        assertFalse(activity.toggle(R.id.toggle_long_tap).isChecked)
        assertTrue(prefs.hasDoubleTap(app))
        activity.click(R.id.cv_double_tap)
        val again = launchMain()
        assertTrue(again.toggle(R.id.toggle_long_tap).isChecked)
        assertFalse(again.toggle(R.id.toggle_double_tap).isChecked)
    }

    @Test
    fun sensorUnlockToggleStoresItsStateWhereThereIsASensor() {
        addProximitySensor()
        val activity = launchMain()
        activity.click(R.id.cv_sensor_unlock)
        assertTrue(activity.toggle(R.id.toggle_sensor_unlock).isChecked)
        assertTrue(prefs.hasSensorUnlock(app))
    }

    @Test
    fun withoutProximitySensorBothSensorCardsAreDisabled() {
        val activity = launchMain()
        assertFalse(activity.toggle(R.id.toggle_sensor_unlock).isEnabled)
        assertFalse(activity.toggle(R.id.toggle_sensor_lock).isEnabled)
        assertEquals(ContextCompat.getColor(app, R.color.colorDisable), activity.findViewById<TextView>(R.id.tv_sensor_lock).currentTextColor)
        assertEquals(R.drawable.ic_unlock_sensor_disabled, activity.imageRes(R.id.im_unlock_sensor))
        assertEquals(R.drawable.ic_sensor_lock_disabled, activity.imageRes(R.id.im_lock_sensor))
        activity.click(R.id.cv_sensor_lock)
        assertEquals(app.getString(R.string.this_device_not_support_sensor), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.toggle(R.id.toggle_sensor_lock).isChecked)
    }

    @Test
    fun unlockSoundDialogPreviewsAndSavesTheChoice() {
        val sounds = startedSounds()
        val activity = launchMain()
        activity.click(R.id.cv_sound_unlock)
        assertTrue(dialog() is SoundDialog)
        dialogClick(R.id.rb_sound_2)
        assertEquals(listOf(R.raw.lock_2.toString()), sounds)
        dialogClick(R.id.tv_ok)
        assertEquals(R.raw.lock_2, prefs.getGestureSound(app))
        assertEquals(0, prefs.getLockSound(app))
        assertEquals("Sound 2", activity.text(R.id.tv_sound_unlock))
        assertEquals(R.drawable.ic_sound, activity.imageRes(R.id.im_sound_unlock))
    }

    @Test
    fun unlockVibrateDialogPreviewsAndSavesTheChoice() {
        // The 500 ms option vibrates for 500 ms as a preview; 500 is labelled 500 ms, while 1000
        // in the next tests reads 1 second.
        val activity = launchMain()
        activity.click(R.id.cv_vibrate_unlock)
        assertTrue(dialog() is VibrateDialog)
        dialogClick(R.id.rb_vibrate_500)
        assertEquals(500L, vibratedMillis())
        dialogClick(R.id.tv_ok)
        assertEquals(500L, prefs.getGestureVibrateDuration(app))
        assertEquals("500 ms", activity.text(R.id.tv_vibrate_unlock))
        assertEquals(R.drawable.ic_vibrate, activity.imageRes(R.id.im_vibrate_unlock))
    }

    @Test
    fun soundAndVibrationLabelsFollowTheStoredValues() {
        prefs.setLockSound(R.raw.lock_5, app)
        prefs.setLockVibrateDuration(1000L, app)
        val activity = launchMain()
        assertEquals("Sound 5", activity.text(R.id.tv_sound_lock))
        assertEquals("1 second", activity.text(R.id.tv_vibrate_lock))
        assertEquals(app.getString(R.string.no_sound), activity.text(R.id.tv_sound_unlock))
        assertEquals(R.drawable.ic_no_sound, activity.imageRes(R.id.im_sound_unlock))
        assertEquals(app.getString(R.string.no_vibrate), activity.text(R.id.tv_vibrate_unlock))
        assertEquals(R.drawable.ic_no_vibrate, activity.imageRes(R.id.im_vibrate_unlock))
    }

    @Test
    fun cancelledDialogsKeepTheStoredValues() {
        prefs.setLockVibrateDuration(500L, app)
        val activity = launchMain()
        activity.click(R.id.cv_vibrate_lock)
        dialogClick(R.id.rb_no_vibrate)
        dialogClick(R.id.tv_cancel)
        assertEquals(500L, prefs.getLockVibrateDuration(app))
        activity.click(R.id.cv_clock_type)
        dialogClick(R.id.tv_cancel)
        assertEquals("FontClock1.ttf", prefs.getClockFont(app))
    }

    @Test
    fun notificationLockAsksForDeviceAdminAndSendsTheBroadcasts() {
        val activity = launchMain()
        activity.click(R.id.cv_notification_lock)
        assertTrue(dialog() is DeviceAdminRequestDialog)
        dialogClick(R.id.tv_grant)
        val request = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.action)
        assertEquals(ComponentName(app, MyDeviceAdmin::class.java),
            request.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_DEVICE_ADMIN))
        // Admin is made active before the result is answered, as the system does before returning
        // from its admin screen.
        setAdminActive()
        activity.returnResult()
        assertTrue(prefs.hasNotificationLock(app))
        assertTrue(Constant.ACTION_ENABLE_NOTIFICATION_LOCK in broadcasts())
        activity.click(R.id.cv_notification_lock)
        assertFalse(prefs.hasNotificationLock(app))
        assertTrue(Constant.ACTION_DISABLE_NOTIFICATION_LOCK in broadcasts())
    }

    @Test
    fun eachLockToggleIsClearedWhenDeviceAdminIsNotGranted() {
        ShadowSettings.setCanDrawOverlays(true)
        addProximitySensor()
        val activity = launchMain()
        for (card in listOf(R.id.cv_notification_lock, R.id.cv_swipe_lock, R.id.cv_sensor_lock)) {
            activity.click(card)
            dialogClick(R.id.tv_grant)
            activity.returnResult()
            assertEquals(app.getString(R.string.device_admin_not_granted), ShadowToast.getTextOfLatestToast())
            // Cleared so a toast left by the previous card cannot satisfy the next check.
            ShadowToast.reset()
        }
        assertFalse(activity.toggle(R.id.toggle_notification_lock).isChecked)
        assertFalse(activity.toggle(R.id.toggle_swipe_lock).isChecked)
        assertFalse(activity.toggle(R.id.toggle_sensor_lock).isChecked)
        assertFalse(prefs.hasNotificationLock(app) || prefs.hasSwipeLock(app) || prefs.hasSensorLock(app))
        assertFalse(Constant.ACTION_SWIPE_LOCK in broadcasts())
    }

    @Test
    fun deviceAdminRequestCancelUnchecksTheToggle() {
        val activity = launchMain()
        activity.click(R.id.cv_notification_lock)
        dialogClick(R.id.tv_cancel)
        assertFalse(activity.toggle(R.id.toggle_notification_lock).isChecked)
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }

    @Test
    fun swipeLockNeedsOverlayPermissionThenDeviceAdmin() {
        val activity = launchMain()
        activity.click(R.id.cv_swipe_lock)
        assertTrue(dialog() is OverlayRequestDialog)
        dialogClick(R.id.tv_grant)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertFalse(activity.toggle(R.id.toggle_swipe_lock).isChecked)

        ShadowSettings.setCanDrawOverlays(true)
        activity.click(R.id.cv_swipe_lock)
        assertTrue(dialog() is DeviceAdminRequestDialog)
        dialogClick(R.id.tv_grant)
        setAdminActive()
        activity.returnResult()
        assertTrue(prefs.hasSwipeLock(app))
        assertTrue(Constant.ACTION_SWIPE_LOCK in broadcasts())
    }

    @Test
    fun sensorLockIsStoredWhenDeviceAdminIsActive() {
        addProximitySensor()
        setAdminActive()
        val activity = launchMain()
        activity.click(R.id.cv_sensor_lock)
        assertTrue(prefs.hasSensorLock(app))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun lockSoundAndVibrationAreStoredApartFromTheUnlockOnes() {
        val activity = launchMain()
        activity.click(R.id.cv_sound_lock)
        dialogClick(R.id.rb_sound_3)
        dialogClick(R.id.tv_ok)
        activity.click(R.id.cv_vibrate_lock)
        dialogClick(R.id.rb_vibrate_1000)
        dialogClick(R.id.tv_ok)
        assertEquals(R.raw.lock_3, prefs.getLockSound(app))
        assertEquals(1000L, prefs.getLockVibrateDuration(app))
        assertEquals(0, prefs.getGestureSound(app))
        assertEquals(0L, prefs.getGestureVibrateDuration(app))
        assertEquals("Sound 3", activity.text(R.id.tv_sound_lock))
        assertEquals("1 second", activity.text(R.id.tv_vibrate_lock))
    }

    @Test
    fun batteryAndWeatherTogglesAreStored() {
        val activity = launchMain()
        activity.click(R.id.cv_show_battery)
        activity.click(R.id.cv_show_weather)
        assertTrue(prefs.hasShowBattery(app) && prefs.hasShowWeather(app))
        activity.click(R.id.cv_show_weather)
        assertFalse(prefs.hasShowWeather(app))
    }

    @Test
    fun notificationIconsToggleOpensListenerSettingsAndFollowsTheRealState() {
        val activity = launchMain()
        activity.click(R.id.cv_show_noti_icon)
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
            shadowOf(activity).peekNextStartedActivityForResult().intent.action)
        assertFalse(prefs.hasShowNotification(app))
        activity.returnResult()
        assertFalse(activity.toggle(R.id.toggle_show_noti_icon).isChecked)

        activity.click(R.id.cv_show_noti_icon)
        enableListener(ComponentName("other.app", "other.app.Listener"), ComponentName(app, NLService::class.java))
        activity.returnResult()
        assertTrue(activity.toggle(R.id.toggle_show_noti_icon).isChecked)
        assertTrue(prefs.hasShowNotification(app))
    }

    /**
     * Writes the colon-separated flattened component names under the secure setting the platform
     * keeps its enabled notification listeners in.
     */
    private fun enableListener(vararg listeners: ComponentName) = Settings.Secure.putString(
        app.contentResolver, "enabled_notification_listeners", listeners.joinToString(":") { it.flattenToString() })

    @Test
    fun onlyTheAppsOwnListenerCountsAsRunning() {
        assertFalse(Utils().isNLServiceRunning(app))
        enableListener(ComponentName("other.app", NLService::class.java.name))
        assertFalse(Utils().isNLServiceRunning(app))
        enableListener(ComponentName(app, NLService::class.java))
        assertTrue(Utils().isNLServiceRunning(app))
    }

    @Test
    fun clockTypeDialogHighlightsTheStoredFontAndStoresThePick() {
        prefs.setClockFont("FontClock2.ttf", app)
        val activity = launchMain()
        activity.click(R.id.cv_clock_type)
        assertTrue(dialog() is ClockSelectDialog)
        idle()
        val list = dialog().findViewById<RecyclerView>(R.id.rv_clock_template)
        assertEquals(8, list.adapter!!.itemCount)
        fun card(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView as CardView
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), card(1).cardBackgroundColor.defaultColor)
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), card(3).cardBackgroundColor.defaultColor)
        card(3).performClick()
        dialogClick(R.id.tv_ok)
        assertEquals("FontClock4.ttf", prefs.getClockFont(app))
        assertEquals("fonts/FontClock4.ttf", fontOf(activity.findViewById<TextView>(R.id.tv_clock_type).typeface))
    }

    @Test
    fun removeDeviceAdminClearsTheLockToggles() {
        ShadowSettings.setCanDrawOverlays(true)
        addProximitySensor()
        setAdminActive()
        val activity = launchMain()
        listOf(R.id.cv_notification_lock, R.id.cv_swipe_lock, R.id.cv_sensor_lock).forEach { activity.click(it) }
        activity.click(R.id.cv_remove_device_admin)
        val dpm = app.getSystemService(DevicePolicyManager::class.java)
        assertFalse(dpm.isAdminActive(ComponentName(app, MyDeviceAdmin::class.java)))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cv_remove_device_admin).visibility)
        assertEquals(app.getString(R.string.device_admin_was_remove), ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.hasNotificationLock(app) || prefs.hasSwipeLock(app) || prefs.hasSensorLock(app))
    }

    @Test
    fun removeDeviceAdminWithoutAdminSaysSo() {
        val activity = launchMain()
        activity.click(R.id.cv_remove_device_admin)
        assertEquals(app.getString(R.string.device_manager_is_not_enabled), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cv_remove_device_admin).visibility)
    }

    @Test
    fun policyCardOpensThePolicyPageAndBackLeavesWithItsAnimation() {
        val activity = launchMain()
        activity.click(R.id.cv_policy)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PolicyActivity::class.java.name, intent.component!!.className)
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, intent).setup().get()
        assertEquals("file:///android_asset/policy_white.html",
            shadowOf(policy.findViewById<WebView>(R.id.wv_policy)).lastLoadedUrl)
        policy.click(R.id.im_back)
        assertTrue(policy.isFinishing)
        assertEquals(R.anim.anim_enter_ltr, shadowOf(policy).pendingTransitionEnterAnimationResourceId)
        assertTrue(app.assets.open("policy_white.html").reader().readText().contains("lock the screen"))
    }

    @Test
    fun rateCardOpensTheStorePageOrTheWebPage() {
        val activity = launchMain()
        shadowOf(app).checkActivities(true)
        fun handle(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Page" } })
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName))
        handle(web)
        activity.click(R.id.cv_rate)
        assertEquals(web.data, shadowOf(app).nextStartedActivity.data)

        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName))
        handle(market)
        activity.click(R.id.cv_rate)
        assertEquals(market.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun bannerGoesIntoTheAdsLayoutAndBothAdsLoad() {
        val activity = launchMain()
        val layout = activity.findViewById<RelativeLayout>(R.id.layout_ads)
        assertEquals("Ad", (layout.getChildAt(0) as AdView).text)
        // getDeclaredField with isAccessible reads the interstitial directly from Ads; get(null)
        // works only because the field is static.
        val interstitial = Ads::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(null)
        assertTrue((interstitial as InterstitialAd).isLoaded)
    }
}
