package com.garsator.pyun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Solnovel.p2psearcher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "psou";
  public static final int VERSION_CODE = 1208;
  public static final String VERSION_NAME = "7.1";
}
