/*
 * Shadows Geocoder.getFromLocation with two static fields that tests set before a fix: a list of
 * addresses and an optional exception. The coordinates are ignored, so every lookup gets the same
 * answer until a test changes it.
 */
package com.belrofen.applets.cellinfodisplay;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder for the start and the tests: one answer shared by every Geocoder, as
 * BackGroundService makes a new one for each fix (Robolectric's own shadow keeps one per instance).
 */
@Implements(Geocoder.class)
public class SharedGeocoder {
    static List<Address> answer = new ArrayList<>();
    static IOException failure;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
            throws IOException {
        if (failure != null) {
            throw failure;
        }
        // Returns a copy of at most maxResults entries, so the caller cannot change the shared
        // list; with maxResults 1 and two addresses queued, only the first is returned.
        return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
    }
}
