package com.pelsazo.plusbellelavie;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelsazo.plusbellelavie";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "2.1.1";
  public static final String ADJUST_TOKEN = "YOUR_ADJUST_TOKEN";
  public static final String BASE_URL = serverUrl("https://api.tv-network.example/standard/publish");
  public static final String IMAGES_BASE_URL = serverUrl("https://www.soap-series.example");
  public static final String SEARCH_URL = serverUrl("https://api.tv-network.example/standard/publish/search/contents/");
  public static final String INSTERSTITIAL_AD_UNIT_ID = "/YOUR_NETWORK_CODE/soap-series/{0}/default/accueil/interstitiel";
  public static final String EVDEVIO_URL = serverUrl("https://www.tv-network.example/evdevio/soap-series/android");
  public static final boolean IS_ADJUST_ENABLED = true;
  public static final boolean IS_ANALYTICS_ENABLED = true;
  public static final boolean IS_CANARY_LEAK_ENABLED = false;
  public static final boolean IS_CRASH_REPORTING_ENABLED = false;
  public static final boolean IS_DEVELOPMENT_MODE_ENABLED = false;
  public static final boolean IS_PRODUCTION_ENVIRONMENT = true;

  // The system property pblv.serverUrl, when set, replaces the scheme and host of each URL above; the path stays.
  private static String serverUrl(String url) {
    final String server = System.getProperty("pblv.serverUrl");
    return server == null ? url : server + url.replaceFirst("^[a-z]+://[^/]*", "");
  }
}
