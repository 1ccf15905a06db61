// Stand-in for the droid4me framework's cached URI stream parser (com.smartnsoft.droid4me.ws), written from the app's callers.
package com.smartnsoft.droid4me.ws;

import com.smartnsoft.droid4me.bo.Business;

/**
 * The cache-side keys of the {@link WSUriStreamParser}s whose values are also persisted.
 */
public final class WithCacheWSUriStreamParser
{

  /**
   * The persistence source's key: the URI under which the value is stored.
   */
  public interface IOStreamerSourceKey<K>
      extends WSUriStreamParser.SourceKey<String, K>
  {

    @Override
    String computeUri(K parameter);

  }

  /**
   * Stores the value under the URL of its HTTP call.
   */
  public static final class SimpleIOStreamerSourceKey<K>
      implements IOStreamerSourceKey<K>
  {

    /**
     * @return the keys of a value fetched by that call and stored under its URL
     */
    public static <K> WSUriStreamParser.KeysAggregator<K> fromUriStreamerSourceKey(final WebServiceClient.HttpCallTypeAndBody httpCallTypeAndBody, K parameter)
    {
      final WSUriStreamParser.UriStreamerSourceKey<K> uriStreamerSourceKey = anyParameter -> httpCallTypeAndBody;
      return new WSUriStreamParser.KeysAggregator<K>(parameter).add(Business.Source.UriStreamer, uriStreamerSourceKey).add(Business.Source.IOStreamer, new SimpleIOStreamerSourceKey<K>(httpCallTypeAndBody.url));
    }

    private final String uri;

    private SimpleIOStreamerSourceKey(String uri)
    {
      this.uri = uri;
    }

    @Override
    public String computeUri(K parameter)
    {
      return uri;
    }

  }

  private WithCacheWSUriStreamParser()
  {
  }

}
