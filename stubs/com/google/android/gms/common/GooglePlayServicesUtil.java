/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry here serves. The
 * stand-in LocationClient needs no Play services app, only Android's LocationManager, so it is
 * always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * The context is ignored here, while the real method checks the device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
