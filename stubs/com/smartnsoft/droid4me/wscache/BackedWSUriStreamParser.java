// Stand-in for the droid4me framework's persistence-backed web-service parsers (com.smartnsoft.droid4me.wscache), written from the app's callers.
package com.smartnsoft.droid4me.wscache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.smartnsoft.droid4me.bo.Business;
import com.smartnsoft.droid4me.cache.Persistence;
import com.smartnsoft.droid4me.cache.Values;
import com.smartnsoft.droid4me.ws.WSUriStreamParser;
import com.smartnsoft.droid4me.ws.WebServiceCaller;
import com.smartnsoft.droid4me.ws.WebServiceClient;

/**
 * Web-service parsers whose answers are kept in a {@link Persistence}, under the key of their
 * {@link Business.Source#IOStreamer IOStreamer} source, and read back from it: either first, while younger than a
 * retention, or when the network call fails.
 */
public final class BackedWSUriStreamParser
{

  /**
   * The shared logic of the map and value parsers.
   */
  static abstract class BackedUriStreamedParser<BO, K, ParseExceptionType extends Exception>
      implements WSUriStreamParser<BO, K, ParseExceptionType>
  {

    private final Persistence persistence;

    private final WebServiceCaller webServiceCaller;

    BackedUriStreamedParser(Persistence persistence, WebServiceCaller webServiceCaller)
    {
      this.persistence = persistence;
      this.webServiceCaller = webServiceCaller;
    }

    /**
     * Builds an URI as the web-service caller does.
     */
    public final String computeUri(String methodUriPrefix, String methodUriSuffix, Map<String, String> uriParameters)
    {
      return webServiceCaller.computeUri(methodUriPrefix, methodUriSuffix, uriParameters);
    }

    final BO getRetentionValue(boolean fromCache, long retentionInMilliseconds, K parameter)
        throws Values.CacheException
    {
      final WSUriStreamParser.KeysAggregator<K> keys = computeUri(parameter);
      final String storageUri = keys.getUri(Business.Source.IOStreamer);
      if (fromCache == true)
      {
        final Business.InputAtom inputAtom = extract(storageUri);
        if (inputAtom != null && System.currentTimeMillis() - inputAtom.timestamp.getTime() <= retentionInMilliseconds)
        {
          return parseStream(parameter, null, inputAtom.inputStream);
        }
      }
      final WebServiceClient.HttpCallTypeAndBody call = keys.getUri(Business.Source.UriStreamer);
      final WebServiceCaller.HttpResponse response;
      try
      {
        response = webServiceCaller.runRequest(call.url, call.callType, null, call.body);
      }
      catch (WebServiceClient.CallException exception)
      {
        final Business.InputAtom inputAtom = extract(storageUri);
        if (inputAtom == null)
        {
          throw new Values.CacheException("Cannot retrieve the value for '" + call.url + "'", exception);
        }
        if (WebServiceClient.log.isWarnEnabled())
        {
          WebServiceClient.log.warn("The call to '" + call.url + "' failed: using its stored copy", exception);
        }
        return parseStream(parameter, null, inputAtom.inputStream);
      }
      InputStream inputStream = response.inputStream;
      if (storageUri != null)
      {
        final Business.InputAtom storedInputAtom = persistence.flushInputStream(storageUri, new Business.InputAtom(new Date(), inputStream));
        if (storedInputAtom == null)
        {
          throw new Values.CacheException("Cannot store the answer of '" + call.url + "'", null);
        }
        inputStream = storedInputAtom.inputStream;
      }
      return parseStream(parameter, response.headerFields, inputStream);
    }

    /**
     * @return the value stored for the parameter, {@code null} when none is; the network is not used
     */
    final BO getOnlyFromCacheValue(K parameter)
        throws Values.CacheException
    {
      final Business.InputAtom inputAtom = extract(computeUri(parameter).getUri(Business.Source.IOStreamer));
      return inputAtom == null ? null : parseStream(parameter, null, inputAtom.inputStream);
    }

    private Business.InputAtom extract(String storageUri)
        throws Values.CacheException
    {
      if (storageUri == null)
      {
        return null;
      }
      try
      {
        return persistence.extractInputStream(storageUri);
      }
      catch (IOException exception)
      {
        throw new Values.CacheException("Cannot read the stored value of '" + storageUri + "'", exception);
      }
    }

    private BO parseStream(K parameter, Map<String, List<String>> headerFields, InputStream inputStream)
        throws Values.CacheException
    {
      try
      {
        return parse(parameter, headerFields, inputStream);
      }
      catch (Exception exception)
      {
        throw new Values.CacheException(exception);
      }
    }

  }

  /**
   * A parser of values that depend on a parameter.
   */
  public static abstract class BackedUriStreamedMap<BO, K, ParseExceptionType extends Exception, PersistenceExceptionType extends Exception>
      extends BackedUriStreamedParser<BO, K, ParseExceptionType>
  {

    public final class Backed
    {

      /**
       * @param fromCache              whether a stored value younger than the retention is returned without calling the network
       * @param retentionInMilliseconds how long a stored value stays fresh
       * @param cachingEvent           not used
       */
      public BO getRetentionValue(boolean fromCache, long retentionInMilliseconds, Values.CachingEvent cachingEvent, K parameter)
          throws Values.CacheException
      {
        return BackedUriStreamedMap.this.getRetentionValue(fromCache, retentionInMilliseconds, parameter);
      }

      /**
       * @param fromMemory   not used: values are only stored in the persistence
       * @param cachingEvent not used
       */
      public BO getOnlyFromCacheValue(boolean fromMemory, Values.CachingEvent cachingEvent, K parameter)
          throws Values.CacheException
      {
        return BackedUriStreamedMap.this.getOnlyFromCacheValue(parameter);
      }

    }

    public final Backed backed = new Backed();

    public BackedUriStreamedMap(Persistence persistence, WebServiceCaller webServiceCaller)
    {
      super(persistence, webServiceCaller);
    }

  }

  /**
   * A parser of a single value, whose parameter is not used to store it.
   */
  public static abstract class BackedUriStreamedValue<BO, K, ParseExceptionType extends Exception, PersistenceExceptionType extends Exception>
      extends BackedUriStreamedParser<BO, K, ParseExceptionType>
  {

    public final class Backed
    {

      /**
       * @param fromCache              whether a stored value younger than the retention is returned without calling the network
       * @param retentionInMilliseconds how long a stored value stays fresh
       * @param cachingEvent           not used
       */
      public BO getRetentionValue(boolean fromCache, long retentionInMilliseconds, Values.CachingEvent cachingEvent, K parameter)
          throws Values.CacheException
      {
        return BackedUriStreamedValue.this.getRetentionValue(fromCache, retentionInMilliseconds, parameter);
      }

      /**
       * @param fromMemory   not used: values are only stored in the persistence
       * @param cachingEvent not used
       */
      public BO getOnlyFromCacheValue(boolean fromMemory, Values.CachingEvent cachingEvent)
          throws Values.CacheException
      {
        return BackedUriStreamedValue.this.getOnlyFromCacheValue(null);
      }

    }

    public final Backed backed = new Backed();

    public BackedUriStreamedValue(Persistence persistence, WebServiceCaller webServiceCaller)
    {
      super(persistence, webServiceCaller);
    }

  }

  private BackedWSUriStreamParser()
  {
  }

}
