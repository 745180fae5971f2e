/*
 * Stand-in for Google Play services' LocationClient (the old API, which no registry here serves and
 * which needs the Play services app of a device). It hands on to Android's LocationManager: connect
 * reports onConnected, requestLocationUpdates registers with the provider that fits the request's
 * priority at the request's interval, and disconnect removes those updates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements GooglePlayServicesClient {
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final List<android.location.LocationListener> registered = new ArrayList<>();

    /**
     * The failure listener is ignored, so no connection failure is ever reported, unlike the real
     * client.
     */
    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        // Calls back at once and synchronously with a null hint, whereas the real client connects
        // asynchronously.
        connectionCallbacks.onConnected(null);
    }

    public void disconnect() {
        for (android.location.LocationListener listener : registered) {
            getLocationManager().removeUpdates(listener);
        }
        registered.clear();
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        String provider = request.getPriority() == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        getLocationManager().requestLocationUpdates(provider, request.getInterval(), 0f, forward,
                Looper.getMainLooper());
        registered.add(forward);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
