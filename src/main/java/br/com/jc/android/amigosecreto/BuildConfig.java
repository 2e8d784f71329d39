package br.com.jc.android.amigosecreto;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.jc.android.amigosecreto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String API_BASE_URL = "https://api.giftapp.example/";
  public static final HttpLoggingInterceptor.Level LOG_LEVEL = HttpLoggingInterceptor.Level.NONE;
  public static final String SITE_BASE_URL = "https://www.giftapp.example";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.0.6";
}
