package com.qualetor.facup.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in the SharedPreferences of the application context that MainApplication
 * hands over at start.
 */
public class PrefUtility {

    private static final String PREFS_NAME = "facup_prefs";
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, Boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The stored text, or defaultValue (null too) when the key is missing. */
    public static String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }
}
