package com.mitebex.media;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mitebex.media";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 226;
  public static final String VERSION_NAME = "2.2.6";
}
