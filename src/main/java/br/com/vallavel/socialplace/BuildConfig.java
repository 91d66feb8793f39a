package br.com.vallavel.socialplace;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.vallavel.socialplace.gdoces";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gdoces";
  public static final int VERSION_CODE = 785;
  public static final String VERSION_NAME = "7.85";
}
