// Stand-in for AT Internet's Tracker (com.atinternet.tracker): sends screen views and gestures as GET hits to the configured collector.
package com.atinternet.tracker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reads the configuration keys "log", "logSSL", "domain" (default "xiti.com"), "site" and "secure": each hit is one
 * GET of {@code http(s)://<log or logSSL>.<domain>/hit.xiti?s=<site>[&s2=<level 2>]&p=<chapters::name>&type=...}, sent on a
 * background thread, its failure ignored. The system property atinternet.serverUrl, when set, replaces the collector's
 * scheme and host.
 */
public class Tracker
{

  /**
   * The tracker's level 2 (the site's section).
   */
  public static final class Context
  {

    private Integer level2;

    public void setLevel2(int level2)
    {
      this.level2 = level2;
    }

  }

  public final class Screens
  {

    public Screen add(String name, String chapter1, String chapter2)
    {
      return new Screen(Tracker.this, name, chapter1, chapter2);
    }

  }

  public final class Gestures
  {

    public Gesture add(String name, String chapter1)
    {
      return new Gesture(Tracker.this, name, chapter1);
    }

    public Gesture add(String name, String chapter1, String chapter2)
    {
      return new Gesture(Tracker.this, name, chapter1, chapter2);
    }

    public Gesture add(String name, String chapter1, String chapter2, String chapter3)
    {
      return new Gesture(Tracker.this, name, chapter1, chapter2, chapter3);
    }

  }

  private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(new ThreadFactory()
  {
    @Override
    public Thread newThread(Runnable runnable)
    {
      final Thread thread = new Thread(runnable, "AT Internet hits");
      thread.setDaemon(true);
      return thread;
    }
  });

  private final Map<String, Object> configuration;

  private final Context context = new Context();

  public Tracker(android.content.Context context, HashMap<String, Object> configuration)
  {
    this.configuration = new HashMap<>(configuration);
  }

  public Context Context()
  {
    return context;
  }

  public Screens Screens()
  {
    return new Screens();
  }

  public Gestures Gestures()
  {
    return new Gestures();
  }

  /**
   * Sends one hit for the page made of the non-empty chapters and the name, with the given type and extra parameters.
   */
  void send(String type, String[] labels, String extraParameters)
  {
    final StringBuilder page = new StringBuilder();
    for (final String label : labels)
    {
      if (label != null && label.isEmpty() == false)
      {
        page.append(page.length() == 0 ? "" : "::").append(label);
      }
    }
    final boolean secure = Boolean.parseBoolean(String.valueOf(configuration.get("secure")));
    final Object domain = configuration.containsKey("domain") ? configuration.get("domain") : "xiti.com";
    String url = (secure ? "https://" + configuration.get("logSSL") : "http://" + configuration.get("log")) + "." + domain
        + "/hit.xiti?s=" + configuration.get("site") + (context.level2 == null ? "" : "&s2=" + context.level2)
        + "&p=" + encode(page.toString()) + "&type=" + type + extraParameters;
    final String server = System.getProperty("atinternet.serverUrl");
    if (server != null)
    {
      url = server + url.replaceFirst("^[a-z]+://[^/]*", "");
    }
    final String hit = url;
    SENDER.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          final HttpURLConnection connection = (HttpURLConnection) new URL(hit).openConnection();
          connection.setConnectTimeout(5000);
          connection.setReadTimeout(5000);
          connection.getResponseCode();
          connection.disconnect();
        }
        catch (Exception exception)
        {
          // A hit that cannot be sent is dropped
        }
      }
    });
  }

  static String encode(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (java.io.UnsupportedEncodingException exception)
    {
      throw new IllegalStateException(exception);
    }
  }

}
