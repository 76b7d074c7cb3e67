package com.zalravan.ut_app.uttimer;

/**
 * 자동으로 생성된 클래스.<br>
 * build된 버전 등의 정보를 담고 있다.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalravan.ut_app.uttimer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.2.2";
}
