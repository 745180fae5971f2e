/*
 * Robolectric tests of MainActivity as the user sees it. Each test launches the activity through
 * resume, then checks its views, stored preferences, the services and activities it started,
 * dialogs, toasts and analytics hits. Battery state comes from a sticky ACTION_BATTERY_CHANGED
 * broadcast sent before launch, and preferences are seeded or read through Utils. Analytics is
 * checked through the lines EasyTracker logs under its tag.
 */
package com.belrofen.applets.cellinfodisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 60 of 100 by default, so every launch finds a sticky battery intent; a later sticky
        // broadcast replaces this one.
        setBattery(60, 100);
    }

    private void setBattery(int level, int scale) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    private MainActivity launch() {
        // setup() runs create, start, postCreate, resume and visible, so everything done on resume
        // has already happened.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int shownDrawable(MainActivity activity, int id) {
        // Compares drawables by the resource id they were loaded from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertStartedService(Intent intent) {
        assertEquals(BackGroundService.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * The trailing comma pins the whole category, because MapBuilder puts eventAction right after
     * eventCategory; for example, "eventCategory=ON," does not match a category of ONLINE.
     */
    private static boolean analyticsSent(String category) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
            if (item.msg.contains("eventCategory=" + category + ",")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstLaunchShowsScreenWithFontsAndTurnsTrackingOn() {
        MainActivity activity = launch();

        TextView city = activity.findViewById(R.id.cityName);
        TextView lastUpdate = activity.findViewById(R.id.updateView);
        assertNotNull(city.getTypeface());
        assertNotNull(lastUpdate.getTypeface());
        // The two views must get different Typeface objects.
        assertNotSame(city.getTypeface(), lastUpdate.getTypeface());
        assertEquals("ON", text(activity, R.id.on));
        // After the first launch both flags read true, so tracking is on by default.
        assertTrue(Utils.getSharedPreferenceBoolean(AppConstants.SP.ON_OFF_STATE));
        assertTrue(Utils.getSharedPreferenceBoolean(AppConstants.SP.FIRST_LAUNCH));
        assertStartedService(shadowOf(app).getNextStartedService());
        assertEquals(R.drawable.on_box, shownDrawable(activity, R.id.onoff_rectangle));
    }

    @Test
    public void showsLastPlaceWithItsTime() {
        Calendar time = Calendar.getInstance();
        // 13:07 local time; the seconds left over from getInstance don't matter, because only the
        // hour and minute are shown.
        time.set(2026, Calendar.MARCH, 3, 13, 7);
        Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, "Springfield");
        Utils.updateSharedPreference(AppConstants.SP.LAST_LATITUDE, "39.78");
        Utils.updateSharedPreference(AppConstants.SP.LAST_LONGITUDE, "-89.65");
        Utils.updateSharedPreference(AppConstants.SP.LAST_UPDATE, time.getTimeInMillis() + "");

        MainActivity activity = launch();

        assertEquals("Springfield", text(activity, R.id.cityName));
        assertEquals("39.78", text(activity, R.id.latitude));
        assertEquals("-89.65", text(activity, R.id.longitude));
        // 12-hour form with AM/PM: hour 13 shows as 1:07 PM.
        assertEquals("Last update: 1:07 PM", text(activity, R.id.updateView));
    }

    @Test
    public void longPlaceIsCutAndMidnightHourShowsAsTwelve() {
        // Preferences change after launch and updateElements reads them again, so the screen
        // refreshes without a relaunch.
        MainActivity activity = launch();
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, 3, 0, 5);
        Utils.updateSharedPreference(AppConstants.SP.LAST_UPDATE, time.getTimeInMillis() + "");
        // A place of 20 characters is shown unchanged, while one of 21 keeps its first 17
        // characters plus "...", 20 in all.
        String[][] cases = {
                {"Twenty Characters Ok", "Twenty Characters Ok"},
                {"Twenty One Characters", "Twenty One Charac..."},
        };
        for (String[] place : cases) {
            Utils.updateSharedPreference(AppConstants.SP.LAST_CITY, place[0]);
            activity.updateElements();
            assertEquals(place[1], text(activity, R.id.cityName));
        }
        // Hour 0 shows as 12 AM, not as 0.
        assertEquals("Last update: 12:05 AM", text(activity, R.id.updateView));
    }

    @Test
    public void showsBatteryLevelFromStickyIntent() {
        // 45 of scale 50 shows as 90%: the level is scaled to a percentage, not shown raw.
        setBattery(45, 50);

        MainActivity activity = launch();

        assertEquals("90%", text(activity, R.id.batteryPercentage));
        assertEquals(R.drawable.battery_full, shownDrawable(activity, R.id.batteryImage));
    }

    @Test
    public void batteryImageFollowsLevelRanges() {
        MainActivity activity = launch();
        // Boundaries: 75% and up shows full, 27% to 74% shows half, and 26% and below shows low; a
        // level of -1 shows 50% with the half image.
        int[][] cases = {
                {75, 100, R.drawable.battery_full}, {74, 100, R.drawable.battery_half},
                {27, 100, R.drawable.battery_half}, {26, 100, R.drawable.battery_low},
                {-1, 100, R.drawable.battery_half},
        };
        for (int[] battery : cases) {
            setBattery(battery[0], battery[1]);
            activity.updateElements();
            assertEquals(battery[0] == -1 ? "50%" : battery[0] + "%", text(activity, R.id.batteryPercentage));
            assertEquals(battery[2], shownDrawable(activity, R.id.batteryImage));
        }
    }

    @Test
    public void onStartsTracking() {
        MainActivity activity = launch();
        // Tracking is turned off first and the list of started services is cleared, so the service
        // found next can only come from the ON click.
        activity.findViewById(R.id.off).performClick();
        shadowOf(app).clearStartedServices();

        activity.findViewById(R.id.on).performClick();

        assertStartedService(shadowOf(app).getNextStartedService());
        assertTrue(Utils.getSharedPreferenceBoolean(AppConstants.SP.ON_OFF_STATE));
        assertEquals(R.drawable.on_box, shownDrawable(activity, R.id.onoff_rectangle));
        assertTrue(analyticsSent("ON"));
    }

    @Test
    public void offStopsTrackingAndItStaysOff() {
        MainActivity activity = launch();
        // Clears the start made by this launch, so the null check after the relaunch sees only
        // what the second launch started.
        shadowOf(app).clearStartedServices();

        activity.findViewById(R.id.off).performClick();

        // stopService records the intent it was given, and that intent names the service.
        assertStartedService(shadowOf(app).getNextStoppedService());
        assertFalse(Utils.getSharedPreferenceBoolean(AppConstants.SP.ON_OFF_STATE));
        assertEquals(R.drawable.off_box, shownDrawable(activity, R.id.onoff_rectangle));
        assertTrue(analyticsSent("OFF"));
        // A relaunch reads OFF from preferences, so it starts nothing and keeps the off box.
        MainActivity again = launch();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(R.drawable.off_box, shownDrawable(again, R.id.onoff_rectangle));
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        // With GPS off, launch shows a dialog that cannot be cancelled: the positive button opens
        // location settings and the negative one finishes the activity.
        shadowOf(app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please turn on GPS for location updates", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are dispatched through the main looper, so it must be idled before
        // checking what they did.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // A second launch, with GPS still off, shows its own dialog.
        MainActivity refused = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void offlineShowsRedToastAtTop() {
        // Robolectric's default network counts as connected under Utils.isOnline, so the first
        // launch shows no toast.
        launch();
        assertEquals(0, ShadowToast.shownToastCount());

        // A null active network makes Utils.isOnline return false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();

        Toast toast = ShadowToast.getLatestToast();
        // The toast's whole view is one TextView, whose colour and text are checked here.
        TextView message = (TextView) toast.getView();
        assertEquals("Please turn on your internet to get live location updates", message.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) message.getBackground()).getColor());
        assertEquals(Gravity.TOP | Gravity.FILL_HORIZONTAL, toast.getGravity());
    }

    @Test
    public void stayOnOpensStoreOrWebPage() {
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
        // that nothing resolves, so the click must pick an intent that has a handler.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.belrofen.applets.stayonsocial"));
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.belrofen.applets.stayonsocial"));
        // At first only the web URL resolves, so the click must fall back to it; once the market
        // intent also resolves, the store link is chosen.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, handler("browser"));
        MainActivity activity = launch();

        activity.findViewById(R.id.appVersionLayout).performClick();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(analyticsSent("Stay On"));

        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, handler("store"));
        activity.findViewById(R.id.appVersionLayout).performClick();
        assertEquals(store.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * Only the package and class names are filled in, which is enough for the package manager to
     * report a handler.
     */
    private static ResolveInfo handler(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void optionsMenuHasSettings() {
        MainActivity activity = launch();
        // RoboMenu collects the inflated items without a real menu view.
        RoboMenu menu = new RoboMenu(activity);

        assertTrue(activity.onCreateOptionsMenu(menu));

        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
    }
}
