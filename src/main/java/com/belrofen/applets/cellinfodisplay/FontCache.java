/*
 * Loads two typefaces from the app's assets on first use and hands them out from one shared
 * instance, so views reuse the same Typeface objects instead of reading the font files each time.
 */
package com.belrofen.applets.cellinfodisplay;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {
    private static FontCache sInstance;
    private Typeface mNeouBold;
    private Typeface mDistrictProThin;

    public enum FontType {
         NEOU_BOLD, DISTRICT_PRO_THIN
    }

    public static FontCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontCache();
            sInstance.mNeouBold = Typeface.createFromAsset(context.getAssets(), "font/neoubold.ttf");
            sInstance.mDistrictProThin = Typeface.createFromAsset(context.getAssets(), "font/distproth.ttf");

        }
        return sInstance;
    }

    /**
     * Returns null until getInstance(Context) has run at least once, so it must only be used after
     * that.
     */
    public static FontCache getInstance() {

        return sInstance;
    }

    /**
     * Reads the fonts through sInstance rather than through this object.
     */
    public Typeface getFont(FontType type) {
        Typeface tf = null;
        switch (type) {
            case NEOU_BOLD:
                tf = sInstance.mNeouBold;
                break;
            case DISTRICT_PRO_THIN:
                tf = sInstance.mDistrictProThin;
                break;
        }
        return tf;
    }



}
