package com.belbefen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.ipl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ip";
  public static final int VERSION_CODE = 651;
  public static final String VERSION_NAME = "3.0.1";
}
