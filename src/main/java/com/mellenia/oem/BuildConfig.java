package com.mellenia.oem;

/**
 * Build flags of the app flavour, in the form of com.seldenix.common.BuildConfig.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mellenia.oem";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mellenia";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.6";
  public static final boolean SPOT_ENABLED = true;
  public static final boolean flagEnabled = true;
}
