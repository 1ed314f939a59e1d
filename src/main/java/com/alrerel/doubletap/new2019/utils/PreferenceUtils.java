/*
 * Reads and writes each setting by key in one private preferences file, opening it anew through
 * the given context on every call, so the class holds no state and any instance works. Getters
 * return a fixed default when a key was never written: every boolean setting defaults to false
 * except double tap, and sounds and vibrations default to 0. Writes use apply, so later reads see
 * the new value at once while the disk write happens in the background. Setters differ in argument
 * order: the first four take the context first, and the later ones take it last.
 */
package com.alrerel.doubletap.new2019.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every setting of the app, on one SharedPreferences file. The unlock sound and vibration are
 * written by setUnlock* and read by getGesture*: one stored value each.
 */
public class PreferenceUtils {

    /**
     * Renaming the file or any key below makes existing installs fall back to the defaults,
     * because the old values are no longer read.
     */
    private static final String PREFS_NAME = "double_tap_settings";
    private static final String KEY_SHOW_DIALOG_POLICY = "show_dialog_policy";
    /**
     * Only the stored toggle; nothing here checks whether MyService is actually running.
     */
    private static final String KEY_SERVICE_STATE = "service_state";
    /**
     * Defaults to true, so a fresh install unlocks by double tap; false switches LockActivity to
     * long press.
     */
    private static final String KEY_DOUBLE_TAP = "double_tap";
    private static final String KEY_SENSOR_UNLOCK = "sensor_unlock";
    private static final String KEY_SENSOR_LOCK = "sensor_lock";
    private static final String KEY_NOTIFICATION_LOCK = "notification_lock";
    private static final String KEY_SWIPE_LOCK = "swipe_lock";
    private static final String KEY_SHOW_BATTERY = "show_battery";
    private static final String KEY_SHOW_WEATHER = "show_weather";
    private static final String KEY_SHOW_NOTIFICATION = "show_notification";
    private static final String KEY_CLOCK_FONT = "clock_font";
    private static final String KEY_GESTURE_SOUND = "gesture_sound";
    private static final String KEY_LOCK_SOUND = "lock_sound";
    private static final String KEY_GESTURE_VIBRATE = "gesture_vibrate";
    private static final String KEY_LOCK_VIBRATE = "lock_vibrate";

    /**
     * MODE_PRIVATE keeps the file to this app; the platform returns the same cached instance for a
     * name, so opening it on every call does not reread the file.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes the file asynchronously, returning
        // no result.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public boolean showDialogPolicy(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_DIALOG_POLICY, false);
    }

    public void setShowDialogPolicy(Context context, boolean shown) {
        putBoolean(context, KEY_SHOW_DIALOG_POLICY, shown);
    }

    public boolean serviceEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SERVICE_STATE, false);
    }

    public void setServiceState(Context context, boolean enabled) {
        putBoolean(context, KEY_SERVICE_STATE, enabled);
    }

    public boolean hasDoubleTap(Context context) {
        return prefs(context).getBoolean(KEY_DOUBLE_TAP, true);
    }

    public void setHasDoubleTap(Context context, boolean doubleTap) {
        putBoolean(context, KEY_DOUBLE_TAP, doubleTap);
    }

    public boolean hasSensorUnlock(Context context) {
        return prefs(context).getBoolean(KEY_SENSOR_UNLOCK, false);
    }

    public void setHasSensorUnlock(Context context, boolean sensorUnlock) {
        putBoolean(context, KEY_SENSOR_UNLOCK, sensorUnlock);
    }

    public boolean hasSensorLock(Context context) {
        return prefs(context).getBoolean(KEY_SENSOR_LOCK, false);
    }

    /**
     * Value first and context second, unlike the setters above.
     */
    public void setSensorLock(boolean sensorLock, Context context) {
        putBoolean(context, KEY_SENSOR_LOCK, sensorLock);
    }

    public boolean hasNotificationLock(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFICATION_LOCK, false);
    }

    public void setNotificationLock(boolean notificationLock, Context context) {
        putBoolean(context, KEY_NOTIFICATION_LOCK, notificationLock);
    }

    public boolean hasSwipeLock(Context context) {
        return prefs(context).getBoolean(KEY_SWIPE_LOCK, false);
    }

    public void setSwipeLock(boolean swipeLock, Context context) {
        putBoolean(context, KEY_SWIPE_LOCK, swipeLock);
    }

    public boolean hasShowBattery(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_BATTERY, false);
    }

    public void setShowBattery(boolean showBattery, Context context) {
        putBoolean(context, KEY_SHOW_BATTERY, showBattery);
    }

    public boolean hasShowWeather(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_WEATHER, false);
    }

    public void setShowWeather(boolean showWeather, Context context) {
        putBoolean(context, KEY_SHOW_WEATHER, showWeather);
    }

    public boolean hasShowNotification(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_NOTIFICATION, false);
    }

    public void setShowNotification(boolean showNotification, Context context) {
        putBoolean(context, KEY_SHOW_NOTIFICATION, showNotification);
    }

    /**
     * A file name under assets/fonts, as ClockSelectDialog lists them.
     */
    public String getClockFont(Context context) {
        // The default font when none was chosen.
        return prefs(context).getString(KEY_CLOCK_FONT, "FontClock1.ttf");
    }

    public void setClockFont(String fontName, Context context) {
        prefs(context).edit().putString(KEY_CLOCK_FONT, fontName).apply();
    }

    /**
     * Sounds are raw resource ids; 0 is no sound.
     */
    public int getGestureSound(Context context) {
        // Stored with putInt; reading the same key with another type throws ClassCastException, so
        // each getter and setter pair must keep one type.
        return prefs(context).getInt(KEY_GESTURE_SOUND, 0);
    }

    public void setUnlockSound(int soundId, Context context) {
        // Writes the key that getGestureSound reads.
        prefs(context).edit().putInt(KEY_GESTURE_SOUND, soundId).apply();
    }

    public int getLockSound(Context context) {
        return prefs(context).getInt(KEY_LOCK_SOUND, 0);
    }

    public void setLockSound(int soundId, Context context) {
        prefs(context).edit().putInt(KEY_LOCK_SOUND, soundId).apply();
    }

    /**
     * Vibrations are durations in milliseconds; 0 is no vibration.
     */
    public long getGestureVibrateDuration(Context context) {
        // Read with getLong to match putLong; a value of 500 means half a second.
        return prefs(context).getLong(KEY_GESTURE_VIBRATE, 0L);
    }

    public void setUnlockVibrateDuration(long duration, Context context) {
        prefs(context).edit().putLong(KEY_GESTURE_VIBRATE, duration).apply();
    }

    public long getLockVibrateDuration(Context context) {
        // The lock vibration, used by MyService.lock(), is kept apart from the unlock value.
        return prefs(context).getLong(KEY_LOCK_VIBRATE, 0L);
    }

    public void setLockVibrateDuration(long duration, Context context) {
        prefs(context).edit().putLong(KEY_LOCK_VIBRATE, duration).apply();
    }
}
