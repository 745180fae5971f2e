/*
 * Shows the last stored place name, coordinates, update time and battery level, and lets the user
 * switch the background location service on or off. The on/off choice lives in shared preferences:
 * onResume restarts the service whenever the choice is on, and the ON and OFF labels start or stop
 * it and flip the stored flag. While the activity is in the foreground it publishes itself through
 * the static context field, which the service uses to call updateElements after each new fix. On
 * resume it also asks for GPS when that provider is disabled and warns when the device is offline.
 */
package com.belrofen.applets.cellinfodisplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Calendar;

public class MainActivity extends Activity implements View.OnClickListener {

    private ImageView mOnOff;
    private TextView mOn;
    private TextView mOff;
    private TextView mLastUpdate;
    private TextView mCityName;
    private TextView mLatitude;
    private TextView mLongitude;
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this activity is in the
     * foreground; the service checks it before casting and calling updateElements.
     */
    public static Context context;
    private TextView mBatteryPercentage;
    private TextView mBatteryText;
    private ImageView mBattery;
    private TextView mStayOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //No Title Bar
       requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
       mLastUpdate = (TextView) findViewById(R.id.updateView);
       mLatitude = (TextView) findViewById(R.id.latitude);
        mLongitude = (TextView) findViewById(R.id.longitude);
        mCityName = (TextView) findViewById(R.id.cityName);
        mOnOff = (ImageView) findViewById(R.id.onoff_rectangle);
        mOn = (TextView) findViewById(R.id.on);
        mOff = (TextView) findViewById(R.id.off);
        mBatteryPercentage = (TextView) findViewById(R.id.batteryPercentage);
        mBatteryText = (TextView) findViewById(R.id.batteryText);
        mStayOn = (TextView) findViewById(R.id.stayon);

        mBattery = (ImageView) findViewById(R.id.batteryImage);
        // On the very first launch FIRST_LAUNCH is still false, so the service is switched on by
        // default and the flag is set so this branch runs only once.
        if(!Utils.getSharedPreferenceBoolean(AppConstants.SP.FIRST_LAUNCH)) {
            Utils.updateSharedPreference(AppConstants.SP.ON_OFF_STATE,true);
            Utils.updateSharedPreference(AppConstants.SP.FIRST_LAUNCH,true);
        }

        mOff.setOnClickListener(this);
        mOn.setOnClickListener(this);
        // The no-argument getInstance returns the shared cache only if it was already created with
        // a Context; these calls depend on that.
        mCityName.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.NEOU_BOLD));
        mLatitude.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.NEOU_BOLD));
        mLongitude.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.NEOU_BOLD));
        mOn.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.NEOU_BOLD));
        mOff.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.NEOU_BOLD));
        mLastUpdate.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.DISTRICT_PRO_THIN));
        mBatteryPercentage.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.DISTRICT_PRO_THIN));
        mBatteryText.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.DISTRICT_PRO_THIN));
        mStayOn.setTypeface(FontCache.getInstance().getFont(FontCache.FontType.DISTRICT_PRO_THIN));
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.appVersionLayout);
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyTracker easyTracker = EasyTracker.getInstance(MainActivity.this);
                easyTracker.send(MapBuilder
                                .createEvent("Stay On", "Pressed", "Clicked on the ad", null)
                                .build()
                );
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belrofen.applets.stayonsocial")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.belrofen.applets.stayonsocial")));
                }
            }
        });


    }

    @Override
    protected void onResume() {

         // Published before updateElements so the service can refresh this screen while it is
         // visible.
         context = this;
        checkGps();
        // Starting an already running service does not create a second instance, so this runs on
        // every resume to keep the service up whenever the stored choice is on.
        if(Utils.getSharedPreferenceBoolean(AppConstants.SP.ON_OFF_STATE))
        {
            startService(new Intent(MainActivity.this, BackGroundService.class));
            mOnOff.setImageResource(R.drawable.on_box);
        }
        else
        {
            mOnOff.setImageResource(R.drawable.off_box);
        }


        updateElements();
        if(!Utils.isOnline()){
            ToastUtils.alertToast("Please turn on your internet to get live location updates");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared so the service stops calling into an activity that is no longer in the
        // foreground.
        context = null;
        super.onPause();
    }

    /**
     * Copies the values the service stored into the views, leaving each view unchanged while its
     * preference value is null.
     */
    public void updateElements() {
        if (Utils.getSharedPreferenceValue(AppConstants.SP.LAST_CITY) != null) {
            String city = Utils.getSharedPreferenceValue(AppConstants.SP.LAST_CITY);
            // Caps the shown name at 20 characters: a 25-character name becomes its first 17
            // characters plus three dots, 20 in all.
            if (city.length() > 20) {
                city = city.substring(0, 17) + "...";
            }
            mCityName.setText(city);

        }
        if (Utils.getSharedPreferenceValue(AppConstants.SP.LAST_LATITUDE) != null) {
            mLatitude.setText(Utils.getSharedPreferenceValue(AppConstants.SP.LAST_LATITUDE));
        }
        if (Utils.getSharedPreferenceValue(AppConstants.SP.LAST_LONGITUDE) != null) {
            mLongitude.setText(Utils.getSharedPreferenceValue(AppConstants.SP.LAST_LONGITUDE));
        }
        if (Utils.getSharedPreferenceValue(AppConstants.SP.LAST_UPDATE) != null) {
            mLastUpdate.setText(humanReadbleTimeUtils(Utils.getSharedPreferenceValue(AppConstants.SP.LAST_UPDATE)));
        }
        // Chooses the icon by percentage: above 74 shows full, 27 to 74 shows half, and 26 or
        // below shows low. For example, 45 percent falls through to the second half-icon branch.
        // Each getBatteryLevel call reads the battery state again.
        if (getBatteryLevel() > 74) {
            mBattery.setImageResource(R.drawable.battery_full);
        }
        else  if (getBatteryLevel() > 51) {
            mBattery.setImageResource(R.drawable.battery_half);
        }
        else  if (getBatteryLevel() > 26) {
            mBattery.setImageResource(R.drawable.battery_half);
        }
        else
        {
            mBattery.setImageResource(R.drawable.battery_low);
        }

        mBatteryPercentage.setText(getBatteryLevel()+"%");

    }

    @Override
    protected void onStart() {
        super.onStart();
        //Google Analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        //Google Analytics

        EasyTracker.getInstance(this).activityStop(this);
    }


    /**
     * Turns the stored epoch-millisecond string into a 12-hour label in the device time zone.
     * Calendar.HOUR runs from 0 to 11, so 0 is shown as 12: 13:05 gives 'Last update: 1:05 PM' and
     * 00:07 gives 'Last update: 12:07 AM'.
     */
    private String humanReadbleTimeUtils(String s) {
        long lastUpdateTime = Long.parseLong(s);
        Calendar calendar =
                Calendar.getInstance();
        calendar.setTimeInMillis(lastUpdateTime);
        return "Last update: "+ (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" + addZeroIfSingleDigitNumber(calendar.get(Calendar.MINUTE))+ ((calendar.get(Calendar.AM_PM) == Calendar.AM) ? " AM" : " PM");

    }

    /**
     * Pads single-digit minutes, so 5 becomes '05' while 42 stays '42'.
     */
    private String addZeroIfSingleDigitNumber(int number) {
        return  number < 10 ? "0"+number : String.valueOf(number);
    }


    /**
     * Passing a null receiver registers nothing and just returns the last sticky
     * ACTION_BATTERY_CHANGED intent.
     */
    public int getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% when the level is unknown
        if(level == -1 || scale == -1) {
            // When the level or scale extra is missing, 50 is returned, which picks the
            // half-battery icon.
            return 50;
        }

        // Float division keeps the fraction before scaling, whereas integer division would give 0
        // for 45/100; the result is truncated, so level 2 on scale 3 gives 66.
        return (int) (((float)level / (float)scale) * 100.0f);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The stored flag is what onResume reads, so it changes together with starting or stopping the
     * service; otherwise the next resume would undo the user's choice.
     */
    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()){
            case R.id.on:
                intent = new Intent(MainActivity.this, BackGroundService.class);
                startService(intent);
                Utils.updateSharedPreference(AppConstants.SP.ON_OFF_STATE,true);
                mOnOff.setImageResource(R.drawable.on_box);
                EasyTracker easyTracker = EasyTracker.getInstance(this);
                easyTracker.send(MapBuilder.createEvent("ON", "Pressed", "On the click of ON button", null).build());

                break;
            case R.id.off:
                intent = new Intent(MainActivity.this, BackGroundService.class);
                stopService(intent);
                Utils.updateSharedPreference(AppConstants.SP.ON_OFF_STATE,false);
                mOnOff.setImageResource(R.drawable.off_box);
                EasyTracker offTracker = EasyTracker.getInstance(this);
                offTracker.send(MapBuilder.createEvent("OFF", "Pressed", "On the click of OFF button", null).build());
                break;
        }
    }

    /**
     * Only the GPS provider is checked, so the prompt appears even when network location is on.
     */
    private void checkGps() {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }
    }
    /**
     * The dialog cannot be dismissed by Back or by tapping outside it; Yes opens the location
     * settings and No closes this activity.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please turn on GPS for location updates")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        MainActivity.this.finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

}
