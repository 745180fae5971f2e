/*
 * Static helpers over one private preferences file and the connectivity service. All of them reach
 * the system through MainApplication's stored context, so they cannot work before the application
 * has been created.
 */
package com.belrofen.applets.cellinfodisplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
    private static final String PREFERENCES = "cellinfodisplay";

    private static SharedPreferences getSharedPreferences() {
        return MainApplication.getGlobalContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getSharedPreferenceBoolean(String key) {
        // A key that was never written reads as false, which is how an unset on/off flag counts as
        // off.
        return getSharedPreferences().getBoolean(key, false);
    }

    public static String getSharedPreferenceValue(String key) {
        // A key that was never written gives null, and the failed-lookup test asserts exactly
        // that.
        return getSharedPreferences().getString(key, null);
    }

    public static void updateSharedPreference(String key, String value) {
        // commit writes synchronously, so a read straight after sees the value; its boolean result
        // is ignored.
        getSharedPreferences().edit().putString(key, value).commit();
    }

    public static void updateSharedPreference(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getGlobalContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, both count as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
