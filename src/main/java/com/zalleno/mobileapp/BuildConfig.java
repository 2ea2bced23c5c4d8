package com.zalleno.mobileapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalleno.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 309;
  public static final String VERSION_NAME = "3.09";
  public static final String BASE_URL = "https://my.dealer-services.example/PhoneServices/Services/webservices.asmx/";
  public static final String DE_DUPE_BASE_URL = "https://api.dealer-services.example/";
  public static final String NEW_API_BASE_URL = "https://api.dealer-services.example";
  public static final String CREDIT_DRIVER_BASE_URL = "https://www.creditdrivers.com/api/";
  public static final String API_ACCESS_KEY = "YOUR_API_ACCESS_KEY";
}
