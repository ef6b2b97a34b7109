package com.ctrip.pms.aphone;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ctrip.pms.aphone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alex";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "2.7.9";
}
