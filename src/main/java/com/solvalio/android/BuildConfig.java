package com.solvalio.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
    public final static String APPLICATION_ID = "com.solvalio.android";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "eMMa";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "2.2";
}
