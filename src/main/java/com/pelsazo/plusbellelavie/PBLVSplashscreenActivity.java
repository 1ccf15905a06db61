/*
 * Shows the splash layout and keeps it up while an interstitial ad loads and shows, then moves on
 * to MainActivity. The retrieval step posts setAd to the UI thread and blocks on
 * synchronizedObject. When the ad loads or fails, the listener calls closeAndNotify, which
 * notifies the waiting thread 5 seconds later and so ends retrieval.
 */
package com.pelsazo.plusbellelavie;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.SmartSplashScreenActivity;
import com.smartnsoft.droid4me.app.Smartable;
import com.pelsazo.plusbellelavie.app.PBLVActivityAggregate;

@LifeCycle.BusinessObjectsRetrievalAsynchronousPolicy
public final class PBLVSplashscreenActivity
  extends SmartSplashScreenActivity<PBLVActivityAggregate, Void>
{

  /**
   * how many ms before close the ad if not already closed.
   */
  private final static long TIME_TO_CLOSE_THE_AD_IN_MILLISECONDS = 5 * 1000;

  /**
   * Created on the UI thread by setAd and shown from the listener's load callback.
   */
  private PublisherInterstitialAd mPublisherInterstitialAd;

  /**
   * The monitor shared by the retrieval thread, which waits on it, and the delayed runnable, which
   * notifies it.
   */
  private final Object synchronizedObject = new Object();

  @Override
  protected Class<? extends Activity> getNextActivity()
  {
    return MainActivity.class;
  }

  @Override
  protected void onRetrieveDisplayObjectsCustom()
  {
    setContentView(R.layout.splashscreen_activity);
  }

  /**
   * Returns null, since the splash has no business object, once closeAndNotify wakes the wait or
   * the thread is interrupted. Either way the splash then proceeds to the next activity.
   */
  @Override
  protected Void onRetrieveBusinessObjectsCustom()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        setAd();
      }
    });

    // we now wait for the ad before ending the display of the splashscreen
    synchronized (synchronizedObject) {
      try {
        if (log.isDebugEnabled())
        {
          log.debug("Waiting for the ads");
        }
        synchronizedObject.wait();
        if (log.isDebugEnabled())
        {
          log.debug("Ads has been waiting");
        }
      } catch (InterruptedException e) {
        // We stop waiting
      }
    }
    return null;
  }

  /**
   * The {0} in the unit id template is replaced by the device-type string, so one build setting
   * serves every device type. The listener is attached right after loadAd is called.
   */
  public void setAd()
  {
    // Create the InterstitialAd and set the adUnitId.
    mPublisherInterstitialAd = new PublisherInterstitialAd(this);
    // Insert the Ad Unit ID
    mPublisherInterstitialAd.setAdUnitId(BuildConfig.INSTERSTITIAL_AD_UNIT_ID.replace("{0}", getString(R.string.dfp_interstitial_device_type)));
    mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    mPublisherInterstitialAd.setAdListener(new AdListener()
    {
      @Override
      public void onAdLoaded()
      {
        super.onAdLoaded();
        if (Smartable.log.isDebugEnabled())
        {
          Smartable.log.debug("onAdLoaded()");
        }
        // We show the ad and release the waiting thread after a delay
        mPublisherInterstitialAd.show();
        // The waiting thread is released 5 seconds after the ad is shown, whether or not the ad
        // has been closed by then.
        closeAndNotify();
      }

      @Override
      public void onAdClosed()
      {
        super.onAdClosed();
        if (Smartable.log.isDebugEnabled())
        {
          Smartable.log.debug("onAdClosed().");
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode)
      {
        super.onAdFailedToLoad(errorCode);
        if (Smartable.log.isDebugEnabled())
        {
          Smartable.log.debug("onAdFailedToLoad().");
        }
        // A failed load releases the wait after the same 5-second delay, so the splash still ends.
        closeAndNotify();
      }

      @Override
      public void onAdLeftApplication()
      {
        super.onAdLeftApplication();
        if (Smartable.log.isDebugEnabled())
        {
          Smartable.log.debug("onAdLeftApplication().");
        }
      }

      @Override
      public void onAdOpened()
      {
        super.onAdOpened();
        if (Smartable.log.isDebugEnabled())
        {
          Smartable.log.debug("onAdOpened().");
        }
      }

      @Override
      public void onAdClicked()
      {
        super.onAdClicked();
        if (Smartable.log.isDebugEnabled())
        {
          Smartable.log.debug("onAdClicked().");
        }
      }
    });
  }

  private void closeAndNotify()
  {
    // The notify runs on the activity handler after 5,000 ms and wakes one thread waiting on the
    // monitor, which here is the retrieval thread.
    getHandler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (synchronizedObject) {
          synchronizedObject.notify();
        }
      }
    }, TIME_TO_CLOSE_THE_AD_IN_MILLISECONDS);
  }
}
