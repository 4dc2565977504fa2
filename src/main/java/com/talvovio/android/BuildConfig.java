package com.talvovio.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvovio.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile360";
  public static final int VERSION_CODE = 1001;
  public static final String VERSION_NAME = "";
}
