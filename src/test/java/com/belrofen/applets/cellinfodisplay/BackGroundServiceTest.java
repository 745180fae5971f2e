/*
 * Robolectric tests of BackGroundService, with Geocoder answered by SharedGeocoder's static answer
 * and failure. setUp routes AsyncTask background work to a paused executor, so a fix runs in three
 * steps that deliverFix drives in order: the listener on the main looper, then the queued geocoder
 * lookup, then its result back on the main looper. The tests then check what that result left
 * behind: preferences, the foreground notification and the open activity's view. The last tests
 * cover teardown, the restart alarm and the boot receiver.
 */
package com.belrofen.applets.cellinfodisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedGeocoder.class)
public class BackGroundServiceTest {
    private Application app;
    private ShadowLocationManager locationManager;
    /**
     * AsyncTask background work queues here and runs only on runAll, so the test decides when the
     * geocoder lookup happens.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf(app.getSystemService(LocationManager.class));
        ShadowPausedAsyncTask.overrideExecutor(background);
        // SharedGeocoder's fields are static and outlive each test, so every test starts with an
        // empty answer and no failure.
        SharedGeocoder.answer.clear();
        SharedGeocoder.failure = null;
    }

    private static Address address(String... lines) {
        Address address = new Address(Locale.US);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        return address;
    }

    private void deliverFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Advances the main looper clock by five minutes, the request interval asserted in the
        // first test, so successive fixes are one interval apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Stamps the fix with the advanced elapsed time, so consecutive fixes differ by five
        // minutes in elapsed time too.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(fix);
        // Dispatches the fix to the registered listener, which queues the lookup on the paused
        // executor.
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the queued lookup, which calls SharedGeocoder.
        background.runAll();
        // Delivers the lookup's result back on the main thread, where the stored values and the
        // notification get updated.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The notification's body text; throws NullPointerException if no text was set.
     */
    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void fixIsLookedUpStoredNotifiedAndShown() {
        // A sticky battery intent must exist before the activity is built, because the activity
        // reads the level while it starts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Launching MainActivity started the service; its recorded intent is reused here to create
        // that same service.
        BackGroundService service = Robolectric.buildService(BackGroundService.class,
                shadowOf(app).getNextStartedService()).create().get();
        // 5 * 60 * 1000 is 300000 ms, the same five minutes that deliverFix advances the clock by.
        assertEquals(5 * 60 * 1000, locationManager.getLocationRequests(LocationManager.NETWORK_PROVIDER)
                .get(0).getIntervalMillis());
        SharedGeocoder.answer.add(address("12 Main St", "Springfield", "USA"));
        // Lower bound for LAST_UPDATE, which is stored as epoch milliseconds in a string.
        long before = System.currentTimeMillis();

        deliverFix(39.78, -89.65);

        assertEquals("12 Main St", Utils.getSharedPreferenceValue(AppConstants.SP.LAST_CITY));
        assertEquals("39.78", Utils.getSharedPreferenceValue("LastLatitude"));
        assertEquals("-89.65", Utils.getSharedPreferenceValue("LastLongi"));
        assertTrue(Long.parseLong(Utils.getSharedPreferenceValue(AppConstants.SP.LAST_UPDATE)) >= before);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(BackGroundService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Cell info display", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("12 Main St, Springfield, USA", text(notification));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The activity that is already open shows the new place without a relaunch.
        assertEquals("12 Main St", ((TextView) activity.findViewById(R.id.cityName)).getText().toString());
    }

    @Test
    public void shortPlaceNameFollowsAddressFieldOrder() {
        BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();
        String longLine = "1234 Long Boulevard Name";
        Address[] addresses = new Address[10];
        String[] expected = {"Short St", "Westfield", "Soho - London", "Soho", "High St", "Feature",
                "County", "12345", "London", "LOCATION NOT AVAILABLE"};
        for (int i = 0; i < addresses.length; i++) {
            addresses[i] = address(i == 0 ? "Short St" : longLine);
        }
        addresses[1].setSubLocality("Westfield");
        addresses[1].setLocality("Springfield");
        addresses[2].setSubLocality("Soho");
        addresses[2].setLocality("London");
        addresses[3].setSubLocality("Soho");
        addresses[4].setThoroughfare("High St");
        addresses[4].setFeatureName("Feature");
        addresses[5].setFeatureName("Feature");
        addresses[5].setSubAdminArea("County");
        addresses[6].setSubAdminArea("County");
        addresses[6].setPostalCode("12345");
        addresses[7].setPostalCode("12345");
        addresses[7].setLocality("London");
        addresses[8].setLocality("London");
        addresses[8].setCountryName("UK");
        // An address with no lines at all falls back to its locality.
        Address noLines = address();
        noLines.setLocality("London");
        SharedGeocoder.answer.add(noLines);
        deliverFix(51.5, -0.1);
        assertEquals("London", Utils.getSharedPreferenceValue(AppConstants.SP.LAST_CITY));
        for (int i = 0; i < addresses.length; i++) {
            // The answer is replaced before each fix, so the geocoder returns only address i.
            SharedGeocoder.answer.clear();
            SharedGeocoder.answer.add(addresses[i]);
            deliverFix(51.5, -0.1);
            assertEquals(expected[i], Utils.getSharedPreferenceValue(AppConstants.SP.LAST_CITY));
        }
        // Address 9 ends the loop: its single long line becomes the notification text, even though
        // the stored name is LOCATION NOT AVAILABLE.
        assertEquals(longLine, text(shadowOf(service).getLastForegroundNotification()));
    }

    @Test
    public void failedLookupStoresNothingAndNotifiesNothing() {
        BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();

        // The first fix is looked up against an empty answer, and an empty result must store
        // nothing as well.
        deliverFix(1, 2);
        // The queued address is never returned, because the failure is thrown first.
        SharedGeocoder.failure = new IOException("no network");
        SharedGeocoder.answer.add(address("12 Main St"));
        deliverFix(3, 4);

        // These null checks cover both fixes: the empty result and the IOException.
        assertNull(Utils.getSharedPreferenceValue(AppConstants.SP.LAST_CITY));
        assertNull(Utils.getSharedPreferenceValue(AppConstants.SP.LAST_LATITUDE));
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void destroyRemovesUpdatesAndNotification() {
        ServiceController<BackGroundService> controller = Robolectric.buildService(BackGroundService.class).create();
        SharedGeocoder.answer.add(address("12 Main St"));
        deliverFix(1, 2);

        controller.destroy();

        // An empty listener list means every location update registered for the service was
        // removed.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // Stopping foreground must also remove the notification, not only demote the service.
        assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
    }

    @Test
    public void taskRemovedSchedulesRestartOneSecondLater() {
        BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();
        // The paused clock only moves when a looper is idled, so the alarm must land exactly 1000
        // ms after this reading.
        long now = SystemClock.elapsedRealtime();

        service.onTaskRemoved(new Intent());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // ELAPSED_REALTIME counts from boot and does not wake the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(now + 1000, alarm.triggerAtTime);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(BackGroundService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootStartsTrackingWhenOn() {
        Utils.updateSharedPreference(AppConstants.SP.ON_OFF_STATE, true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast reaches its receiver only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BackGroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsNothingWhenOffOrUnset() {
        // The first broadcast goes out with the flag never written and the second with it set to
        // false; neither may start a service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Utils.updateSharedPreference(AppConstants.SP.ON_OFF_STATE, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedService());
    }
}
