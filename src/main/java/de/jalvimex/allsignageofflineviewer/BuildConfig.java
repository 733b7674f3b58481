package de.jalvimex.allsignageofflineviewer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.jalvimex.allsignageofflineviewer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 56;
  public static final String VERSION_NAME = "1.56";
  public static final String SERVER_DOMAIN = "server.example";
}
