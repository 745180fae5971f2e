/*
 * Stores the application context in a static field when the process starts, so code with no
 * Context of its own, such as Utils, can reach preferences and system services.
 */
package com.belrofen.applets.cellinfodisplay;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // MainActivity reads the fonts through the no-argument getInstance(), which needs this.
        FontCache.getInstance(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getGlobalContext() {
        return sContext;
    }
}
