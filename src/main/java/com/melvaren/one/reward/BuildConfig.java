package com.melvaren.one.reward;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.melvaren.one.reward";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unity";
  public static final int VERSION_CODE = 1026001;
  public static final String VERSION_NAME = "1.26.1";
  public static final boolean DEBUG = false;
}
