// Stand-in for Google Mobile Ads' PublisherAdRequest (play-services-ads), written from the splash screen's calls.
package com.google.android.gms.ads.doubleclick;

/**
 * An ad request with no targeting.
 */
public final class PublisherAdRequest
{

  public static final class Builder
  {

    public PublisherAdRequest build()
    {
      return new PublisherAdRequest();
    }

  }

  private PublisherAdRequest()
  {
  }

}
