package com.belrofen.applets.cellinfodisplay;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
