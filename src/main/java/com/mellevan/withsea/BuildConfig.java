package com.mellevan.withsea;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.mellevan.withsea";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "withsea";
  public static final int VERSION_CODE = 200;
  public static final String VERSION_NAME = "2.0.26";
}
