/*
 * Runs a long-lived service that gets location fixes from Google Play services about every five
 * minutes, turns each fix into a readable place name with the platform Geocoder, and shows that
 * name in an ongoing foreground notification. Control runs from onCreate to startLocationTracking,
 * which connects a LocationClient; onConnected then requests updates, and each update goes to
 * executeBackground. That method geocodes on an AsyncTask worker thread and writes the short name,
 * coordinates and time into shared preferences. Back on the main thread it posts the notification
 * and refreshes the activity when MainActivity.context is set. Removing the task schedules a
 * restart one second later, and onDestroy disconnects and drops the notification.
 */
package com.belrofen.applets.cellinfodisplay;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class BackGroundService extends Service {
    /**
     * Every startForeground call reuses this id, so each new place replaces the one notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    /**
     * Stays null when Play services were unavailable at creation; stopLocationTracking checks for
     * that case.
     */
    private LocationClient locationClient;
    private GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnected(Bundle bundle) {
            // Runs only after connect() succeeds, since updates cannot be requested on an
            // unconnected client. Both intervals are 5 * 60 * 1000 = 300000 ms, so fixes arrive
            // about every five minutes and no faster, at balanced rather than high accuracy.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setFastestInterval(5 * 60 * 1000);
            locationRequest.setInterval(5 * 60 * 1000).setPriority(
                    LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationClient.requestLocationUpdates(locationRequest,
                    mLocationListener);
        }
    };
    private GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            LogUtils.i("ConnectionFailed");
        }
    };
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Anything thrown while starting the geocoding task is caught here, so it does not
            // propagate back into the Play services callback.
            try {
                executeBackground(location);
            } catch (Exception e) {

            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        startLocationTracking();


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // When the user swipes the app away from recent tasks, a one-shot alarm restarts this same
        // service class after elapsed realtime + 1000 ms. ELAPSED_REALTIME does not wake a
        // sleeping device, so the restart can wait until the device wakes.
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        super.onTaskRemoved(rootIntent);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Disconnecting stops the location callbacks, and stopForeground(true) also removes the
        // ongoing notification.
        stopLocationTracking();


        Log.d("cellinfo", "destroyed");
    }

    protected void startLocationTracking() {
        // When Play services are missing or unusable, nothing connects and the service keeps
        // running without any location updates.
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (code == ConnectionResult.SUCCESS) {
            locationClient = new LocationClient(this, mConnectionCallbacks, mConnectionFailedListener);
            locationClient.connect();
        }
    }

    private void stopLocationTracking() {

        if (locationClient != null) {
            locationClient.disconnect();
        }
        stopForeground(true);
    }

    private void executeBackground(final Location location) {
        // Geocoder lookups do network I/O, so they run in doInBackground; onPostExecute then runs
        // on the main thread, where touching the activity's views is allowed.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {

                    // At most one address is requested, so only addresses.get(0) is ever read
                    // below.
                    Geocoder geocoder = new Geocoder(MainApplication.getGlobalContext(), Locale.getDefault());
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // The geocoder may find no address for this location
                    if (addresses == null || addresses.isEmpty()) {
                        return null;
                    }
                    String city = addresses.get(0).getAddressLine(0) + (addresses.get(0).getAddressLine(1) != null ? ", " + addresses.get(0).getAddressLine(1) : "")
                            + (addresses.get(0).getAddressLine(2) != null ? ", " + addresses.get(0).getAddressLine(2) : "");

                    if (addresses != null) {
                        // The shorter label for the activity is chosen separately from this longer
                        // notification text. All four preference writes finish on the worker
                        // thread before onPostExecute triggers updateElements, which reads them.
                        getAddressTobeShown(addresses);
                        Utils.updateSharedPreference(AppConstants.SP.LAST_LATITUDE, location.getLatitude() + "");
                        Utils.updateSharedPreference(AppConstants.SP.LAST_LONGITUDE, location.getLongitude() + "");
                        // Stored as epoch milliseconds in text form; the activity parses it back
                        // with Long.parseLong.
                        Utils.updateSharedPreference(AppConstants.SP.LAST_UPDATE, System.currentTimeMillis() + "");
                    }

                    return city;

                } catch (IOException e) {

                    // If the geocoder throws an I/O error, nothing is stored and null is returned,
                    // so this fix brings no notification or refresh.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String city) {
                super.onPostExecute(city);
                // A null result means no address was found or the lookup failed, and the previous
                // notification stays as it was.
                if (city != null) {
                    sendNotification(city, MainActivity.class, false);
                    // Set only while the activity is resumed; the cast and call are wrapped so a
                    // failure there does not stop this task.
                    if (MainActivity.context != null) {
                        try {
                            ((MainActivity) MainActivity.context).updateElements();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }.execute();
    }

    private void getAddressTobeShown(List<Address> addresses) {
        if (addresses.get(0).getAddressLine(0) != null && addresses.get(0).getAddressLine(0).length() < 20) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getAddressLine(0));
        } else if (addresses.get(0).getSubLocality() != null && addresses.get(0).getLocality() != null) {
            if ((addresses.get(0).getSubLocality() + " - " + addresses.get(0).getLocality()).length() > 20) {
                Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getSubLocality());
            } else {
                Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getSubLocality() + " - " + addresses.get(0).getLocality());
            }
        } else if (addresses.get(0).getSubLocality() != null) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getSubLocality());

        } else if (addresses.get(0).getThoroughfare() != null) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getThoroughfare());
        } else if (addresses.get(0).getFeatureName() != null) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getFeatureName());
        } else if (addresses.get(0).getSubAdminArea() != null) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getSubAdminArea());
        } else if (addresses.get(0).getPostalCode() != null) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getPostalCode());
        } else if (addresses.get(0).getLocality() != null) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getLocality());
        } else if (addresses.get(0).getCountryName() != null) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, addresses.get(0).getCountryName());
        } else {
            // Reached only when every field checked above is null.
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, "LOCATION NOT AVAILABLE");
        }
    }

    /**
     * Builds an ongoing notification that does not auto-cancel, whose tap opens whichClass, and
     * promotes the service to the foreground with it.
     */
    private void sendNotification(String msg, Class<?> whichClass, boolean playSound) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Cell info display")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, whichClass), 0
        );
        mBuilder.setAutoCancel(false);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setOngoing(true);
        mBuilder.setSound(null);
        mBuilder.setVibrate(new long[3]);


        // Calling startForeground again with the same id updates the notification already shown.
        startForeground(NOTIFICATION_ID, mBuilder.build());


    }
}
