package com.fenvitor.player.radioespn980;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.allsbc.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "store";
  public static final int VERSION_CODE = 2024072701;
  public static final String VERSION_NAME = "4.7.9";
}
