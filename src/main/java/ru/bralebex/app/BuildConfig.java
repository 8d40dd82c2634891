package ru.bralebex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.bralebex.app";
  public static final String BUILD_TYPE = "release";
  public static final String UPDATE_CHANNEL = "stable";
  public static final int VERSION_CODE = 85;
  public static final String VERSION_NAME = "2.6.32";
  public static final String API_BASE_URL = "https://api.chat.example/api/v1/";
  public static final String INVITE_URL = "https://chat.example/";
  public static final String MEDIA_BASE_URL = "https://api.chat.example";
  public static final String WS_BASE_URL = "wss://api.chat.example/ws";
}
