/*
 * Writes info messages to logcat under one fixed tag, and only in debug builds.
 */
package com.belrofen.applets.cellinfodisplay;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "cellinfo";

    public static void i(String message) {
        if (BuildConfig.DEBUG) {
            Log.i(TAG, message);
        }
    }
}
