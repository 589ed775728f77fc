package jp.co.raldatia.juggleronline;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.raldatia.juggleronline";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.8.2";
  public static final int VERSION_CODE = 32;
}
