package com.taldavel.android.events.application;

import com.taldavel.android.events.lib.App;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.taldavel.android.events.peak";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "peak";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "2.0.0";
    public static final App.HostType hostType = App.HostType.PROD;
}
