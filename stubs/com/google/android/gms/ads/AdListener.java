// Stand-in for Google Mobile Ads' AdListener (play-services-ads), written from the splash screen's calls.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad; every callback does nothing unless overridden.
 */
public abstract class AdListener
{

  public void onAdClosed()
  {
  }

  public void onAdFailedToLoad(int errorCode)
  {
  }

  public void onAdLeftApplication()
  {
  }

  public void onAdOpened()
  {
  }

  public void onAdLoaded()
  {
  }

  public void onAdClicked()
  {
  }

}
