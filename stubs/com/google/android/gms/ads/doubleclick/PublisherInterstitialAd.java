// Stand-in for Google Mobile Ads' PublisherInterstitialAd (play-services-ads): no ad is ever filled.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * An interstitial whose every load reports, later on the main looper, that no ad was filled (error code 3).
 */
public final class PublisherInterstitialAd
{

  private static final int ERROR_CODE_NO_FILL = 3;

  private AdListener adListener;

  public PublisherInterstitialAd(Context context)
  {
  }

  public void setAdUnitId(String adUnitId)
  {
  }

  public void setAdListener(AdListener adListener)
  {
    this.adListener = adListener;
  }

  public void loadAd(PublisherAdRequest request)
  {
    // The listener is read when the result is delivered, so one set just after loadAd is called back too.
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        if (adListener != null)
        {
          adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
      }
    });
  }

  public void show()
  {
  }

}
