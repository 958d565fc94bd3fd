package com.seldenix.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.seldenix.common";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.seldenix.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mellenia";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.6";
  public static final Boolean featureFlag = true;
}
