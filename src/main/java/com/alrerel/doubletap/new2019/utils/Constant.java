package com.alrerel.doubletap.new2019.utils;

public class Constant {

    /**
     * Intent action strings. Senders and receivers match on the exact text, so changing a value
     * here changes what both sides match.
     */
    public static final String ACTION_SWIPE_LOCK = "com.ACTION_SWIPE_LOCK";
    public static final String ACTION_FORCE_LOCK = "com.ACTION_FORCE_LOCK";
    public static final String ACTION_GET_NOTIFICATION = "com.ACTION_GET_NOTIFICATION";
    public static final String ACTION_SHOW_NOTIFICATION = "com.ACTION_SHOW_NOTIFICATION";
    public static final String ACTION_REMOVE_NOTIFICATION = "com.ACTION_REMOVE_NOTIFICATION";
    public static final String ACTION_ENABLE_NOTIFICATION_LOCK = "com.ACTION_ENABLE_NOTIFICATION_LOCK";
    public static final String ACTION_DISABLE_NOTIFICATION_LOCK = "com.ACTION_DISABLE_NOTIFICATION_LOCK";

    public static final String WEATHER_KEY = "YOUR_WEATHER_API_KEY";
    /**
     * The weather service's address; the system property weather.url points the app at another,
     * such as the stub server in stubs/weather.
     */
    public static final String WEATHER_URL = "https://api.openweathermap.org/data/2.5/weather";

}
