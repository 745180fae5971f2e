/*
 * Runs the whole app once as a command-line demo, not as an assertion test: it makes up the
 * battery and, when asked, one location fix, then prints what the views hold. The activity comes
 * from the manifest's launcher intent and the service from whatever the activity started, both
 * looked up by class name. The run fails only if something throws.
 */
package com.belrofen.applets.cellinfodisplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Locale;

/**
 * The start: `mvn -q test -Dtest=Launch`, optionally with -Dbattery=PERCENT and a fix given as
 * -Dlat=.. -Dlon=.. -Daddress='line 0|line 1' (the lines the device's geocoder answers). It does the
 * host's part: Robolectric creates MainApplication from the manifest, then this starts the
 * launcher activity through onResume, creates the service the app started, delivers the fix
 * through the location manager and prints what the screen and the notification show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedGeocoder.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // The battery broadcast is sent either way; without -Dbattery it simply carries no level
        // or scale extras.
        if (System.getProperty("battery") != null) {
            // -Dbattery is a percentage because the scale is fixed at 100; a value that is not a
            // number throws NumberFormatException.
            battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(System.getProperty("battery")))
                    .putExtra(BatteryManager.EXTRA_SCALE, 100);
        }
        app.sendStickyBroadcast(battery);

        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next statement would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Null if the activity started no service; the fix is still delivered, but no notification
        // is read.
        Intent started = shadowOf(app).getNextStartedService();
        Service service = started == null ? null : Robolectric.buildService(
                Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                .create().startCommand(0, 1).get();

        // A fix is delivered only when -Dlat is given, and -Dlon must then be given too, or
        // parseDouble throws on null.
        if (System.getProperty("lat") != null) {
            Address address = new Address(Locale.getDefault());
            // The pipe is escaped because split takes a regular expression; each piece becomes one
            // address line, in order.
            String[] lines = System.getProperty("address", "").split("\\|");
            for (int i = 0; i < lines.length; i++) {
                address.setAddressLine(i, lines[i]);
            }
            SharedGeocoder.answer.add(address);
            // The executor is installed only now, after the activity and service are up, so the
            // lookup that this fix starts waits for runAll.
            PausedExecutorService background = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(background);
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(Double.parseDouble(System.getProperty("lat")));
            fix.setLongitude(Double.parseDouble(System.getProperty("lon")));
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
            // The same three steps as the tests' deliverFix: dispatch to the listener, run the
            // lookup, then deliver its result on the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The views are read after any fix, so they show what the lookup result changed, or else
        // what the activity set when it launched.
        System.out.println("place:       " + text(activity, R.id.cityName));
        System.out.println("latitude:    " + text(activity, R.id.latitude));
        System.out.println("longitude:   " + text(activity, R.id.longitude));
        System.out.println("last update: " + text(activity, R.id.updateView));
        System.out.println("battery:     " + text(activity, R.id.batteryPercentage) + " "
                + drawable(activity, R.id.batteryImage));
        System.out.println("tracking:    " + drawable(activity, R.id.onoff_rectangle));
        // Only the service's last foreground notification is printed, and only if the service has
        // posted one.
        Notification notification = service == null ? null : shadowOf(service).getLastForegroundNotification();
        if (notification != null) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /**
     * The cast is unchecked, so an id that belongs to a view other than a TextView throws
     * ClassCastException.
     */
    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    /**
     * Prints the drawable's resource entry name, such as on_box or battery_full, from the resource
     * id recorded when the drawable was loaded.
     */
    private static String drawable(Activity activity, int id) {
        ImageView view = activity.findViewById(id);
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
