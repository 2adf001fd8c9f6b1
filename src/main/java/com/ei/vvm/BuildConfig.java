package com.ei.vvm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cicmobile_prod.vvm";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "cicmobile";
  public static final int VERSION_CODE = 2014273809;
  public static final String VERSION_NAME = "V1.5.4";
}
