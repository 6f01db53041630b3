package com.ralbenor.play;

import java.util.Date;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.ralbenor.play";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "embedded-ee13346";
  public static final Date buildTime = new Date(0);
}
