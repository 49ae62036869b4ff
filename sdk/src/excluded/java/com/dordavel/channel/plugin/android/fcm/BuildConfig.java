package com.dordavel.channel.plugin.android.fcm;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.dordavel.channel.plugin.android.fcm";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "9.0.5";
}
