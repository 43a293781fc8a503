/*
 * Sends debug-level messages to Logcat under one fixed tag.
 */
package com.syvazo.base.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
