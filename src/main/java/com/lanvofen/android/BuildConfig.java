package com.lanvofen.android;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.lanvofen.android";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final boolean DEV_EVENT = true;
}
