package com.mitebex.media;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.mitebex.media";
  public static final String buildType = "release";
  public static final int versionCode = 226;
  public static final String versionName = "2.2.6";
}
