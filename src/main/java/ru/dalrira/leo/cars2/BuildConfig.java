package ru.dalrira.leo.cars2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.dalrira.leo.cars2";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.57";
    public static final int VERSION_CODE = 305;
}
