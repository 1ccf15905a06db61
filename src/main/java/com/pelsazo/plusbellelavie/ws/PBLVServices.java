/*
 * Fetches the app's JSON resources (taxonomies, headlines, single contents, a taxonomy's contents,
 * tags and search results) through one shared Jackson-based web-service caller, backed by a
 * persistence cache. Each resource has its own anonymous cached parser: it turns a lookup key into
 * an HTTP request and a second, string cache key, then deserializes the response stream into a
 * business object. The public getters build that key and either read only from the cache or make a
 * retention-based lookup with a one-hour retention. Every parser except the search one first
 * passes the response headers to updateTimeKeeper, which sets the server time in TimeKeeper once
 * from the "Date" header.
 */
package com.pelsazo.plusbellelavie.ws;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.bo.Business;
import com.smartnsoft.droid4me.cache.Persistence;
import com.smartnsoft.droid4me.cache.Values;
import com.smartnsoft.droid4me.ext.ws.JacksonURLConnectionWebServiceCaller;
import com.smartnsoft.droid4me.ws.WSUriStreamParser;
import com.smartnsoft.droid4me.ws.WebServiceCaller;
import com.smartnsoft.droid4me.ws.WebServiceClient;
import com.smartnsoft.droid4me.ws.WithCacheWSUriStreamParser;
import com.smartnsoft.droid4me.wscache.BackedWSUriStreamParser;
import com.pelsazo.plusbellelavie.BuildConfig;
import com.pelsazo.plusbellelavie.Constants;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.bo.Contents;
import com.pelsazo.plusbellelavie.bo.Headline;
import com.pelsazo.plusbellelavie.bo.Taxonomy;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Gathers all the PBLV API services.
 *
 */
public final class PBLVServices
    extends JacksonURLConnectionWebServiceCaller
{

  /**
   * Is the URL of the PBLV service.
   */
  private final static String PBLV = BuildConfig.BASE_URL;

  /**
   * Is the URL of the services that deal with the medias.
   */
  private final static String MEDIAS = PBLV;

  /**
   * Is the taxonomy of the news.
   */
  public final static String NEWS_TAXONOMY = "france-3_plus-belle-la-vie_news";

  /**
   * Is the taxonomy that aggregates all the videos.
   */
  public final static String LAST_VIDEOS_TAXONOMY = "france-3_plus-belle-la-vie";

  /**
   * Is the taxonomy of the headline of the home page.
   */
  public final static String HOME_TAXONOMY = "pblv-home";

  /**
   * Is the taxonomy of the punch lines.
   */
  public final static String PUNCHLINE_TAXONOMY = "punchline-de-la-semaine";

  /**
   * 1 × 60 × 60 × 1000 = 3,600,000 ms, one hour; every retention-based lookup in this class passes
   * this value.
   */
  private static final long DEFAULT_RETENTION_IN_MILLISECONDS = 1 * 60 * 60 * 1000;

  /**
   * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
   * constructed instance.
   */
  private static volatile PBLVServices instance = null;

  /**
   * Can be used to search for a content entitled as a particular resource on this platform.
   */
  public static final class SearchParameter
  {

    /**
     * Sent as the "query" parameter of the search request built by searchStreamParser.
     */
    public final String query;

    public final boolean isForVideo;

    public SearchParameter(String query, boolean isForVideo)
    {
      this.query = query;
      this.isForVideo = isForVideo;
    }

  }

  /**
   * Allows to retrieve the unique instance of this class.
   *
   * @return a non {@code null} instance
   */
  public static PBLVServices getInstance()
  {
    // The unlocked check skips synchronization once the instance exists; the second check inside
    // the lock stops two threads that both saw null from each building an instance.
    if (instance == null)
    {
      synchronized (PBLVServices.class)
      {
        if (instance == null)
        {
          // The connect and read timeouts are both 5 s, and gzip responses are accepted.
          instance = new PBLVServices(Constants.HTTP_CONNECTION_TIMEOUT_IN_MILLISECONDS, Constants.HTTP_SOCKET_TIMEOUT_IN_MILLISECONDS, true);
        }
      }
    }
    return instance;
  }

  /**
   * Cached map from a taxonomy path to its Taxonomy, read by getTaxonomy.
   */
  private final BackedWSUriStreamParser.BackedUriStreamedMap<Taxonomy, String, WebServiceClient.CallException, Persistence.PersistenceException> taxonomyStreamParser = new BackedWSUriStreamParser.BackedUriStreamedMap<Taxonomy, String, WebServiceClient.CallException, Persistence.PersistenceException>(Persistence.getInstance(0), this)
  {

    // Registers two keys for the same path: the UriStreamer key builds the HTTP request, and the
    // IOStreamer key is a separate string. For the path "pblv-home", the request goes to PBLV +
    // "taxonomies/pblv-home" and the string key is the same URI plus a taxonomy=pblv-home
    // parameter.
    public WSUriStreamParser.KeysAggregator<String> computeUri(String taxonomyPath)
    {
      final WSUriStreamParser.KeysAggregator<String> keysAggregator = new WSUriStreamParser.KeysAggregator<String>(taxonomyPath).add(Business.Source.UriStreamer, generateUriSourceKey(taxonomyPath));
      keysAggregator.add(Business.Source.IOStreamer, generateIOSourceKey(taxonomyPath));
      return keysAggregator;
    }

    public Taxonomy parse(String taxonomyPath, Map<String, List<String>> headerFields, InputStream inputStream)
        throws WebServiceClient.CallException
    {
      // The headers are handed over before the body is read, so the server time is still recorded
      // when deserialization throws.
      updateTimeKeeper(headerFields);
      return jacksonParser.deserializeJson(inputStream, Taxonomy.class);
    }

    private WSUriStreamParser.UriStreamerSourceKey<String> generateUriSourceKey(final String taxonomyPath)
    {
      return new WSUriStreamParser.UriStreamerSourceKey<String>()
      {

        public WebServiceClient.HttpCallTypeAndBody computeUri(String key)
        {
          // Passes no query parameters and encodes with getUrlEncoding(), as every encodeUri call
          // in this class does.
          return new WebServiceClient.HttpCallTypeAndBody(WebServiceCaller.encodeUri(PBLV, "taxonomies/" + taxonomyPath, null, false, getUrlEncoding()));
        }

      };
    }

    private WithCacheWSUriStreamParser.IOStreamerSourceKey<String> generateIOSourceKey(final String taxonomyPath)
    {
      return new WithCacheWSUriStreamParser.IOStreamerSourceKey<String>()
      {

        public String computeUri(String key)
        {
          final Map<String, String> parameters = new HashMap<String, String>();
          parameters.put("taxonomy", taxonomyPath);
          return WebServiceCaller.encodeUri(PBLV, "taxonomies/" + taxonomyPath, parameters, false, getUrlEncoding());
        }

      };
    }

  };

  /**
   * Same two-key scheme as the taxonomy parser, keyed by headline id. For id 7, the request goes
   * to "headlines/7" and the string key adds headlineId=7.
   */
  private final BackedWSUriStreamParser.BackedUriStreamedMap<Headline, Integer, WebServiceClient.CallException, Persistence.PersistenceException> headlineStreamParser = new BackedWSUriStreamParser.BackedUriStreamedMap<Headline, Integer, WebServiceClient.CallException, Persistence.PersistenceException>(Persistence.getInstance(0), this)
  {

    public WSUriStreamParser.KeysAggregator<Integer> computeUri(Integer headlineId)
    {
      final WSUriStreamParser.KeysAggregator<Integer> keysAggregator = new WSUriStreamParser.KeysAggregator<Integer>(headlineId).add(Business.Source.UriStreamer, generateUriSourceKey(headlineId));
      keysAggregator.add(Business.Source.IOStreamer, generateIOSourceKey(headlineId));
      return keysAggregator;
    }

    public Headline parse(Integer headlineId, Map<String, List<String>> headerFields, InputStream inputStream)
        throws WebServiceClient.CallException
    {
      updateTimeKeeper(headerFields);
      return jacksonParser.deserializeJson(inputStream, Headline.class);
    }

    private WSUriStreamParser.UriStreamerSourceKey<Integer> generateUriSourceKey(final Integer headlineId)
    {
      return new WSUriStreamParser.UriStreamerSourceKey<Integer>()
      {

        public WebServiceClient.HttpCallTypeAndBody computeUri(Integer key)
        {
          return new WebServiceClient.HttpCallTypeAndBody(WebServiceCaller.encodeUri(PBLV, "headlines/" + String.valueOf(headlineId), null, false, getUrlEncoding()));
        }

      };
    }

    private WithCacheWSUriStreamParser.IOStreamerSourceKey<Integer> generateIOSourceKey(final Integer headlineId)
    {
      return new WithCacheWSUriStreamParser.IOStreamerSourceKey<Integer>()
      {

        public String computeUri(Integer key)
        {
          final Map<String, String> parameters = new HashMap<String, String>();
          parameters.put("headlineId", String.valueOf(headlineId));
          return WebServiceCaller.encodeUri(PBLV, "headlines/" + String.valueOf(headlineId), parameters, false, getUrlEncoding());
        }

      };
    }

  };

  /**
   * A single cached value rather than a map, so its key type is Void and the key passed is always
   * null.
   */
  private final BackedWSUriStreamParser.BackedUriStreamedValue<Contents, Void, WebServiceClient.CallException, Persistence.PersistenceException> tagsStreamParser = new BackedWSUriStreamParser.BackedUriStreamedValue<Contents, Void, WebServiceClient.CallException, Persistence.PersistenceException>(Persistence.getInstance(0), this)
  {

    public WSUriStreamParser.KeysAggregator<Void> computeUri(Void key)
    {
      // Builds the key aggregator from the one HTTP call to PBLV + "tags/" through the caller's
      // own computeUri, passing null as the key.
      return WithCacheWSUriStreamParser.SimpleIOStreamerSourceKey.fromUriStreamerSourceKey(new WebServiceClient.HttpCallTypeAndBody(computeUri(PBLV, "tags/", null)), null);
    }

    public Contents parse(Void key, Map<String, List<String>> headerFields, InputStream inputStream)
        throws WebServiceClient.CallException
    {
      updateTimeKeeper(headerFields);
      return jacksonParser.deserializeJson(inputStream, Contents.class);
    }

  };

  /**
   * Cached map from a content id, held as a String, to its Content; getContent converts its int id
   * to this key.
   */
  private final BackedWSUriStreamParser.BackedUriStreamedMap<Content, String, WebServiceClient.CallException, Persistence.PersistenceException> contentStreamParser = new BackedWSUriStreamParser.BackedUriStreamedMap<Content, String, WebServiceClient.CallException, Persistence.PersistenceException>(Persistence.getInstance(0), this)
  {

    public WSUriStreamParser.KeysAggregator<String> computeUri(String contentId)
    {
      final WSUriStreamParser.KeysAggregator<String> keysAggregator = new WSUriStreamParser.KeysAggregator<String>(contentId).add(Business.Source.UriStreamer, generateUriSourceKey(contentId));
      keysAggregator.add(Business.Source.IOStreamer, generateIOSourceKey(contentId));
      return keysAggregator;
    }

    public Content parse(String key, Map<String, List<String>> headerFields, InputStream inputStream)
        throws WebServiceClient.CallException
    {
      updateTimeKeeper(headerFields);
      return jacksonParser.deserializeJson(inputStream, Content.class);
    }

    private WSUriStreamParser.UriStreamerSourceKey<String> generateUriSourceKey(final String contentId)
    {
      return new WSUriStreamParser.UriStreamerSourceKey<String>()
      {

        public WebServiceClient.HttpCallTypeAndBody computeUri(String key)
        {
          return new WebServiceClient.HttpCallTypeAndBody(WebServiceCaller.encodeUri(PBLV, "contents/" + contentId, null, false, getUrlEncoding()));
        }

      };
    }

    private WithCacheWSUriStreamParser.IOStreamerSourceKey<String> generateIOSourceKey(final String contentId)
    {
      return new WithCacheWSUriStreamParser.IOStreamerSourceKey<String>()
      {

        public String computeUri(String key)
        {
          final Map<String, String> parameters = new HashMap<String, String>();
          parameters.put("contentId", contentId);
          return WebServiceCaller.encodeUri(PBLV, "contents/" + contentId, parameters, false, getUrlEncoding());
        }

      };
    }

  };

  /**
   * Cached map keyed by the whole parameter map that getTaxonomyContent builds, so each
   * combination of taxonomy, filter, size and page has its own entry.
   */
  private final BackedWSUriStreamParser.BackedUriStreamedMap<Contents, Map<String, String>, WebServiceClient.CallException, Persistence.PersistenceException> taxonomyContent = new BackedWSUriStreamParser.BackedUriStreamedMap<Contents, Map<String, String>, WebServiceClient.CallException, Persistence.PersistenceException>(Persistence.getInstance(0), this)
  {

    public WSUriStreamParser.KeysAggregator<Map<String, String>> computeUri(Map<String, String> parameters)
    {
      final WSUriStreamParser.KeysAggregator<Map<String, String>> keysAggregator = new WSUriStreamParser.KeysAggregator<Map<String, String>>(parameters).add(Business.Source.UriStreamer, generateUriSourceKey(parameters));
      keysAggregator.add(Business.Source.IOStreamer, generateIOSourceKey(parameters));
      return keysAggregator;
    }

    public Contents parse(Map<String, String> key, Map<String, List<String>> headerFields, InputStream inputStream)
        throws WebServiceClient.CallException
    {
      updateTimeKeeper(headerFields);
      return jacksonParser.deserializeJson(inputStream, Contents.class);
    }

    private WSUriStreamParser.UriStreamerSourceKey<Map<String, String>> generateUriSourceKey(final Map<String, String> parameters)
    {
      return new WSUriStreamParser.UriStreamerSourceKey<Map<String, String>>()
      {

        public WebServiceClient.HttpCallTypeAndBody computeUri(Map<String, String> key)
        {
          // Works on a copy so that removing "taxonomy" leaves the key map intact, since the
          // IOStreamer key still reads it. With {taxonomy=pblv-home, size=10, page=1}, the request
          // goes to "taxonomies/pblv-home/contents/" with only size and page as query parameters.
          final Map<String, String> queryParameters = new HashMap<String, String>(parameters);
          final String taxonomy = queryParameters.remove("taxonomy");
          return new WebServiceClient.HttpCallTypeAndBody(WebServiceCaller.encodeUri(PBLV, "taxonomies/" + taxonomy + "/contents/", queryParameters, false, getUrlEncoding()));
        }

      };
    }

    private WithCacheWSUriStreamParser.IOStreamerSourceKey<Map<String, String>> generateIOSourceKey(final Map<String, String> parameters)
    {
      return new WithCacheWSUriStreamParser.IOStreamerSourceKey<Map<String, String>>()
      {

        public String computeUri(Map<String, String> key)
        {
          // Unlike the HTTP request, this string keeps "taxonomy" among its parameters as well as
          // in the path.
          return WebServiceCaller.encodeUri(PBLV, "taxonomies/" + parameters.get("taxonomy") + "/contents/", parameters, false, getUrlEncoding());
        }

      };
    }

  };

  /**
   * Cached map from a SearchParameter to the matching Contents, used only by search().
   */
  private final BackedWSUriStreamParser.BackedUriStreamedMap<Contents, SearchParameter, WebServiceClient.CallException, Persistence.PersistenceException> searchStreamParser = new BackedWSUriStreamParser.BackedUriStreamedMap<Contents, SearchParameter, WebServiceClient.CallException, Persistence.PersistenceException>(Persistence.getInstance(0), this)
  {

    public WSUriStreamParser.KeysAggregator<PBLVServices.SearchParameter> computeUri(SearchParameter key)
    {
      // Every search is limited to LAST_VIDEOS_TAXONOMY. Non-video searches add filter=article,
      // video searches filter=video.
      final Map<String, String> queryParameters = new HashMap<String, String>();
      queryParameters.put("query", key.query);
      queryParameters.put("taxonomy", LAST_VIDEOS_TAXONOMY);
      if (key.isForVideo == false)
      {
        queryParameters.put("filter", "article");
      }
      else
      {
        queryParameters.put("filter", "video");
      }
      // Targets BuildConfig.SEARCH_URL rather than PBLV, with no path, a GET call and no body.
      return WithCacheWSUriStreamParser.SimpleIOStreamerSourceKey.fromUriStreamerSourceKey(new WebServiceClient.HttpCallTypeAndBody(computeUri(BuildConfig.SEARCH_URL, null, queryParameters), WebServiceClient.CallType.Get, null), null);
    }

    public Contents parse(SearchParameter key, Map<String, List<String>> headerFields, InputStream inputStream)
        throws WebServiceClient.CallException
    {
      // No updateTimeKeeper call here, so a search response never sets the server time.
      return jacksonParser.deserializeJson(inputStream, Contents.class);
    }

  };

  @Override
  public ObjectMapper computeObjectMapper()
  {
    // Starts from the superclass mapper, so its existing configuration is kept and only this
    // feature is added.
    final ObjectMapper objectMapper = super.computeObjectMapper();
    // Unknown enum values will be set to the default value
    objectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);
    return objectMapper;
  }

  private PBLVServices(int connectTimeout, int readTimeout, boolean acceptGzip)
  {
    // Private, so instances only come from getInstance().
    super(connectTimeout, readTimeout, acceptGzip);
  }

  @Override
  protected String getContentEncoding()
  {
    return Constants.WEBSERVICES_CONTENT_ENCODING;
  }

  @Override
  protected String getUrlEncoding()
  {
    // Used by every encodeUri call in the parsers above to encode the request and key URIs.
    return Constants.WEBSERVICES_HTML_ENCODING;
  }

  /**
   * Searches for a content entitled as the passed {@code search} parameter.
   *
   * @return a non {@code null} object that represents all the retrieved resources
   */
  public final synchronized Contents search(String search, boolean isForVideo)
      throws Values.CacheException
  {
    // Passes false as the first argument, whereas the other getters let the caller choose; the
    // method is synchronized, so concurrent searches run one at a time. A new SearchParameter is
    // built on each call.
    return searchStreamParser.backed.getRetentionValue(false, DEFAULT_RETENTION_IN_MILLISECONDS, null, new SearchParameter(search, isForVideo));
  }

  public Taxonomy getTaxonomy(boolean onlyFromCache, boolean cacheFirst, String taxonomyPath)
      throws Values.CacheException
  {
    if (log.isDebugEnabled())
    {
      log.debug("Retrieving the taxonomy with path '" + taxonomyPath + "'");
    }
    // When onlyFromCache is true, cacheFirst is ignored and the cache-only lookup is used.
    if (onlyFromCache == true)
    {
      return taxonomyStreamParser.backed.getOnlyFromCacheValue(false, null, taxonomyPath);
    }
    return taxonomyStreamParser.backed.getRetentionValue(cacheFirst, DEFAULT_RETENTION_IN_MILLISECONDS, null, taxonomyPath);
  }

  public Headline getHeadline(boolean onlyFromCache, boolean cacheFirst, int headlineId)
      throws Values.CacheException
  {
    if (log.isDebugEnabled())
    {
      log.debug("Retrieving the headline with id '" + headlineId + "'");
    }
    if (onlyFromCache == true)
    {
      // The int id is autoboxed to the Integer key type of headlineStreamParser.
      return headlineStreamParser.backed.getOnlyFromCacheValue(false, null, headlineId);
    }
    return headlineStreamParser.backed.getRetentionValue(cacheFirst, DEFAULT_RETENTION_IN_MILLISECONDS, null, headlineId);
  }
  
  public Content getContent(int contentId)
      throws Values.CacheException
  {
    if (log.isDebugEnabled())
    {
      log.debug("Retrieving the content with id '" + contentId + "'");
    }
    // Has no cache-only mode and always passes true as the first argument. For id 42, the key is
    // "42" and the request goes to "contents/42".
    return contentStreamParser.backed.getRetentionValue(true, DEFAULT_RETENTION_IN_MILLISECONDS, null, String.valueOf(contentId));
  }

  public Contents getTaxonomyContent(boolean onlyFromCache, boolean cacheFirst, String taxonomy, String filter, int size, int page)
      throws Values.CacheException
  {
    if (log.isDebugEnabled())
    {
      log.debug("Retrieving the content for the taxonomy '" + taxonomy + "'");
    }
    final Map<String, String> parameters = new HashMap<String, String>();
    // A null or empty filter is left out, so the request carries no filter parameter and the cache
    // key has no "filter" entry.
    if (TextUtils.isEmpty(filter) == false)
    {
      parameters.put("filter", filter);
    }
    // Stored among the parameters only so the URI keys can take it back out and place it in the
    // path.
    parameters.put("taxonomy", String.valueOf(taxonomy));
    parameters.put("size", String.valueOf(size));
    parameters.put("page", String.valueOf(page));
    if (onlyFromCache == true)
    {
      return taxonomyContent.backed.getOnlyFromCacheValue(false, null, parameters);
    }
    return taxonomyContent.backed.getRetentionValue(cacheFirst, DEFAULT_RETENTION_IN_MILLISECONDS, null, parameters);
  }

  public Contents getTags(boolean onlyFromCache, boolean cacheFirst)
      throws Values.CacheException
  {
    if (log.isDebugEnabled())
    {
      log.debug("Retrieving the tags");
    }
    if (onlyFromCache == true)
    {
      // The single-value parser takes no key argument on a cache-only read.
      return tagsStreamParser.backed.getOnlyFromCacheValue(false, null);
    }
    return tagsStreamParser.backed.getRetentionValue(cacheFirst, DEFAULT_RETENTION_IN_MILLISECONDS, null, null);
  }

  public void updateTimeKeeper(Map<String, List<String>> headerFields)
  {
    // The server time is only taken once, from the "Date" response header
    if (TimeKeeper.getInstance().hasServerTime() == false && headerFields != null && headerFields.containsKey("Date") == true)
    {
      // Only the first "Date" value is used when the header is repeated.
      final List<String> headerField = headerFields.get("Date");
      if (headerField != null && headerField.isEmpty() == false)
      {
        try
        {
          final String headerValue = headerField.get(0);
          // Thu, 14 Mar 2013 12:59:43 GMT
          final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
          // Parsed in GMT with Locale.US, so English day and month names such as "Thu" and "Mar"
          // parse whatever the device locale is.
          dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
          // The local date is taken right after parsing, to pair with the server date. If the
          // server says 12:00:00 and the device says 12:00:30, TimeKeeper stores a lag of -30,000
          // ms.
          TimeKeeper.getInstance().setServerTime(dateFormat.parse(headerValue), new Date());
        }
        catch (Exception exception)
        {
          if (log.isWarnEnabled())
          {
            log.warn("Cannot parse the date");
          }
          // The exception is reported but not rethrown, so the calling parse still deserializes
          // the body; the server time stays unset and the next response with a "Date" header tries
          // again.
          ActivityController.getInstance().getExceptionHandler().reportIssueIfNecessary(true, exception);
        }
      }
    }
  }

  /**
   * Goes straight through runRequest rather than through a cached parser, so nothing is cached,
   * and a failed call surfaces as a CallException.
   */
  public void callMediaMetri()
      throws WebServiceClient.CallException
  {
    // Opens the audience measurement URL, the response is ignored
    runRequest(BuildConfig.EVDEVIO_URL, WebServiceClient.CallType.Get, null, null);
  }

}
