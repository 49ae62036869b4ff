package com.dordavel.channel.plugin.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.dordavel.channel.plugin.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "8.3.0";
  public static final String CHANNEL_IO_VERSION = "8.3.0";
  public static final boolean IS_PRODUCTION_DEPLOYMENT = true;
  public static final boolean IS_PRODUCTION_ENDPOINT = true;
}
