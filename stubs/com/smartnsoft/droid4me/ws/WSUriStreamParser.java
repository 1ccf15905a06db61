// Stand-in for the droid4me framework's URI stream parser (com.smartnsoft.droid4me.ws), written from the app's callers.
package com.smartnsoft.droid4me.ws;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.smartnsoft.droid4me.bo.Business;

/**
 * Turns a parameter into the keys of its sources, and parses what a source streams into a business object.
 *
 * @param <BO> the business object type
 * @param <K>  the parameter type
 * @param <ParseExceptionType> the exception raised when parsing fails
 */
public interface WSUriStreamParser<BO, K, ParseExceptionType extends Exception>
{

  /**
   * Computes the key under which a source knows the value of a parameter.
   *
   * @param <U> the key type
   * @param <K> the parameter type
   */
  interface SourceKey<U, K>
  {

    U computeUri(K parameter);

  }

  /**
   * The network source's key: the HTTP call that fetches the value.
   */
  interface UriStreamerSourceKey<K>
      extends SourceKey<WebServiceClient.HttpCallTypeAndBody, K>
  {

    @Override
    WebServiceClient.HttpCallTypeAndBody computeUri(K parameter);

  }

  /**
   * A parameter together with the keys of its sources.
   */
  class KeysAggregator<K>
  {

    private final K parameter;

    private final Map<Business.Source, SourceKey<?, K>> sourceKeys = new EnumMap<>(Business.Source.class);

    public KeysAggregator(K parameter)
    {
      this.parameter = parameter;
    }

    public KeysAggregator<K> add(Business.Source source, SourceKey<?, K> sourceKey)
    {
      sourceKeys.put(source, sourceKey);
      return this;
    }

    public K getParameter()
    {
      return parameter;
    }

    /**
     * @return the key of the parameter for that source, {@code null} when the source was not added
     */
    @SuppressWarnings("unchecked")
    public <U> U getUri(Business.Source source)
    {
      final SourceKey<?, K> sourceKey = sourceKeys.get(source);
      return sourceKey == null ? null : (U) sourceKey.computeUri(parameter);
    }

  }

  KeysAggregator<K> computeUri(K parameter);

  /**
   * @param headerFields the HTTP response header fields, {@code null} when the stream comes from the cache
   */
  BO parse(K parameter, Map<String, List<String>> headerFields, InputStream inputStream)
      throws ParseExceptionType;

}
