package io.ellelio.billard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "io.ellelio.billard";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.24.1";
    public static final String GAME_URL = "https://appassets.androidplatform.net/assets/game/index.html?native=1";
    public static final String MANIFEST_URL = "https://updates.example/download/latest.json";
}
