package com.pelsazo.plusbellelavie;

import android.util.Xml;

/**
 * Defines various constants used by the application.
 */
public abstract class Constants
{

  /**
   * The global log level.
   */
  public final static int LOG_LEVEL = 5;

  /**
   * The timeout beyond which an HTTP connection establishment times out.
   */
  public final static int HTTP_CONNECTION_TIMEOUT_IN_MILLISECONDS = 5 * 1000;

  /**
   * The timeout beyond which an HTTP socket read times out.
   */
  public final static int HTTP_SOCKET_TIMEOUT_IN_MILLISECONDS = 5 * 1000;

  /**
   * The ratio that is used by all video fragments.
   */
  public static final float RATIO_16_9 = 16f / 9f;

  /**
   * Tells which email will be notified when a crash has been captured. If the {@code null} value is provided, no email will be sent.
   */
  public final static String REPORT_LOG_RECIPIENT_EMAIL = null;

  /**
   * Defines the encodings for the content that is retrieved from the connectors.
   */
  public final static String WEBSERVICES_CONTENT_ENCODING = Xml.Encoding.UTF_8.toString();

  /**
   * The encoding convention that will be used while parsing HTML content.
   */
  public final static String WEBSERVICES_HTML_ENCODING = Xml.Encoding.ISO_8859_1.toString();

  /**
   * Indicates whether the application supports searching for some articles and videos.
   */
  public final static boolean IS_SEARCH_ENABLED = true;

  /**
   * Tells whether the RGB565 low-memory footprint decoding mode should be used by the image cache (more objects can be stored in the in-memory
   * cache).
   */
  public final static boolean DECODE_RGB565 = true;

}
