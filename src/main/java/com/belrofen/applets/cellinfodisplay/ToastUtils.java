package com.belrofen.applets.cellinfodisplay;

import android.graphics.Color;
import android.graphics.Typeface;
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
        // -1 is 0xFFFFFFFF, opaque white; the 17 below is Gravity.CENTER.
        alertMessage.setTextColor(-1);
        alertMessage.setTypeface(Typeface.DEFAULT_BOLD);
        alertMessage.setPadding(50, 50, 50, 50);
        alertMessage.setGravity(17);
        alertMessage.setText(alertToastString);
        Toast alertToast = new Toast(MainApplication.getGlobalContext());
        alertToast.setView(alertMessage);
        alertToast.setDuration(0);
        // 55 is Gravity.TOP | FILL_HORIZONTAL (48 | 7), so the red banner spans the screen's top
        // edge.
        alertToast.setGravity(55, 0, 0);
        alertToast.show();
    }
}
