/*
 * Fixed build constants for the Chartboost plugin module: a non-debug release build, version code
 * 1, version name "1.0", no flavor.
 */
package com.jalnoren.plugin.chartboost;

public final class ChartboostBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "com.jalnoren.plugin.chartboost";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
