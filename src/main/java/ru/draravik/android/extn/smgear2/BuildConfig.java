package ru.draravik.android.extn.smgear2;

// Fields from build type: debug
public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String PACKAGE_NAME = "ru.draravik.android.extn.smgear2";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.0.3";
}
