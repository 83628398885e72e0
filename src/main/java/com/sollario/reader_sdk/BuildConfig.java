package com.sollario.reader_sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.sollario.reader_sdk";
  public static final String BUILD_TYPE = "debug";
  // Field from build type: debug
  public static final String PDFTRON_LICENSE_KEY = "${PDFTRON_LICENSE_KEY}";
}
