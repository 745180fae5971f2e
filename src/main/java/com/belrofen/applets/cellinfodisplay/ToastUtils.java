/*
 * Builds and shows a short alert toast whose view is a custom TextView with bold white centered
 * text on a red background. Both the TextView and the Toast use MainApplication's global context,
 * so a caller needs no Context of its own.
 */
package com.belrofen.applets.cellinfodisplay;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    public enum ToastTypeEnum {
        NORMAL_TOAST,
        ALERT_TOAST
    }

    public static void alertToast(String alertToastString) {
        TextView alertMessage = new TextView(MainApplication.getGlobalContext());
        alertMessage.setBackgroundColor(Color.parseColor("#ff0000"));
        alertMessage.setTextColor(Color.WHITE);
        alertMessage.setTypeface(Typeface.DEFAULT_BOLD);
        // setPadding takes raw pixels, so the margin is 50 pixels on each side whatever the screen
        // density.
        alertMessage.setPadding(50, 50, 50, 50);
        alertMessage.setGravity(Gravity.CENTER);
        alertMessage.setText(alertToastString);
        Toast alertToast = new Toast(MainApplication.getGlobalContext());
        alertToast.setView(alertMessage);
        alertToast.setDuration(Toast.LENGTH_SHORT);
        // The red banner spans the screen's top edge.
        alertToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        alertToast.show();
    }
}
