package com.lanvofen.ifit.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String APPLICATION_ID = "com.lanvofen.ifit.android";
    public final static String BUILD_TYPE = "debug";
    public final static String VERSION_NAME = "1.1.0.6";
    public final static int VERSION_CODE = 13;
}
