package com.fenvolix.uniplugin_googlead;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.fenvolix.uniplugin_googlead";
  public static final String BUILD_TYPE = "release";
  public static final String GOOGLE_AD_INTERSTITIAL_ID = "";
  public static final String GOOGLE_AD_REWARDED_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}
