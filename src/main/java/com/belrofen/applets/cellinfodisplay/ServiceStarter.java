/*
 * Starts BackGroundService when any broadcast reaches this receiver, but only if the saved on/off
 * preference is true; otherwise the broadcast is ignored.
 */
package com.belrofen.applets.cellinfodisplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.getSharedPreferenceBoolean(AppConstants.SP.ON_OFF_STATE)) {
            Intent backgroungService = new Intent(context, BackGroundService.class);
            context.startService(backgroungService);
        }
    }
}
