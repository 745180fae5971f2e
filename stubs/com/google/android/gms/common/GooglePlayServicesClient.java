/*
 * Stand-in for Google Play services' GooglePlayServicesClient, which no registry here serves: the
 * two callback types that a client reports its connection through.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * The real interface also declares connect, disconnect and isConnected, but this one declares none
 * of them.
 */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
