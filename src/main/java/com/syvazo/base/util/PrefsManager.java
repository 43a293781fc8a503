/*
 * A process-wide holder for one private SharedPreferences file named after the package, with a
 * write helper for booleans.
 */
package com.syvazo.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's default SharedPreferences. init must run, at the app's start, before
 * getInstance.
 */
public class PrefsManager {
    /**
     * Stays null until init runs, so getInstance returns null before then; a second init replaces
     * it.
     */
    private static PrefsManager instance;

    private final SharedPreferences preferences;

    private PrefsManager(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeping the application context means the singleton holds no activity alive.
        instance = new PrefsManager(context.getApplicationContext());
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    public void put(String key, boolean value) {
        // apply returns at once and writes to disk in the background; the new value is readable
        // from this SharedPreferences straight away.
        preferences.edit().putBoolean(key, value).apply();
    }
}
