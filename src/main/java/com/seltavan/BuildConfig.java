package com.seltavan;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.seltavan.fronterapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fronterapp";
  public static final int VERSION_CODE = 140818;
  public static final String VERSION_NAME = "2.11.1";

  public static final String SYNC_ACCOUNT_NAME = "fronter";
  public static final String SYNC_ACCOUNT_TYPE = "fronter.com";
  public static final String SYNC_AUTHORITY = "com.seltavan.fronterapp.provider";
}
