/*
 * Stand-in for Google Play services' LocationRequest, which no registry here serves: the interval
 * and priority that the stand-in LocationClient hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval;
    private int priority;

    public static LocationRequest create() {
        // Interval and priority start at zero here, unlike Play services, which defaults to
        // balanced-power priority.
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** LocationManager takes one minimum time between updates, the interval, so this adds nothing. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }

    int getPriority() {
        return priority;
    }
}
