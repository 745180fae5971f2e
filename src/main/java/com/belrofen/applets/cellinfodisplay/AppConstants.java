/*
 * Holds the shared-preference keys that the service writes and the activity reads: the on/off
 * choice, the first-launch flag and the last location fix.
 */
package com.belrofen.applets.cellinfodisplay;

public class AppConstants {
    public static class SP {

        public static final String ON_OFF_STATE = "onOffState";
        public static final String FIRST_LAUNCH = "firstLaunch";
        public static final String LAST_LATITUDE = "LastLatitude";
        public static final String LAST_LONGITUDE = "LastLongi";
        public static final String LAST_CITY = "LastCity";
        public static final String LAST_UPDATE = "LastUpdate";



    }
}
