/*
 * Per-activity helper that PBLVInterceptor creates for each annotated activity. It exposes the
 * application as PBLVApplication, the support action bar and the analytics sender. It also holds
 * one loading/error/retry aggregate and one exception keeper, which the loading and error
 * interceptor fetches through the provider interface. The nested manager fills in and shows the
 * error-and-retry view.
 */
package com.pelsazo.plusbellelavie.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smartnsoft.droid4me.analytics.AnalyticsSender;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAggregate;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.ext.app.LoadingAndErrorInterceptor;
import com.smartnsoft.droid4me.support.v7.app.SmartAppCompatActivity;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;

public final class PBLVActivityAggregate
    extends ActivityAggregate<PBLVApplication>
    implements LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregateProvider
{

  /**
   * Drives an error-and-retry view; the three child views are looked up once in the constructor,
   * so the given view must contain the errorAndRetry, errorText and retry ids.
   */
  public static final class PBLVErrorAndRetryManager
      implements LoadingAndErrorInterceptor.ErrorAndRetryManager
  {

    private final View errorAndRetry;

    private final TextView errorText;

    private final View retry;

    public PBLVErrorAndRetryManager(View errorAndRetryView)
    {
      {
        errorAndRetry = errorAndRetryView.findViewById(R.id.errorAndRetry);
        errorText = (TextView) errorAndRetryView.findViewById(R.id.errorText);
        retry = errorAndRetryView.findViewById(R.id.retry);
      }
    }

    @Override
    public void showError(Activity activity, Throwable exception, boolean canBeRetried, final Runnable onCompletion)
    {
      // Connectivity failures get their own message; every other exception shows the
      // unavailable-service text.
      if (ActivityController.IssueAnalyzer.isAConnectivityProblem(exception) == true)
      {
        errorText.setText(R.string.connectivityProblem);
      }
      else
      {
        errorText.setText(R.string.unavailableService);
      }
      // The listener is replaced on each call, so a tap reruns only the latest onCompletion; with
      // a null onCompletion the button does nothing.
      retry.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v)
        {
          if (onCompletion != null)
          {
            onCompletion.run();
          }
        }
      });
      // Posting defers showing the view to the view's message queue, after the text and listener
      // set above; hide, by contrast, acts at once.
      errorAndRetry.post(new Runnable()
      {

        @Override
        public void run()
        {
          errorAndRetry.setVisibility(View.VISIBLE);
        }

      });
    }

    @Override
    public void hide()
    {
      errorAndRetry.setVisibility(View.GONE);
    }

  }

  /**
   * Created once with the aggregate and returned on each call, so the interceptor sees the same
   * instance for this activity.
   */
  private final LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate loadingErrorAndRetryAggregate = new LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate();

  private final LoadingAndErrorInterceptor.BusinessObjectsUnavailableExceptionKeeper businessObjectsUnavailableExceptionKeeper = new LoadingAndErrorInterceptor.BusinessObjectsUnavailableExceptionKeeper();

  public PBLVActivityAggregate(Activity activity, Smartable<?> smartInterface, ActivityAnnotations.ActivityAnnotation annotation)
  {
    super(activity, smartInterface, annotation);
  }

  @Override
  public PBLVApplication getApplication()
  {
    return (PBLVApplication) activity.getApplication();
  }

  @Override
  public LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate getLoadingErrorAndRetryAggregate()
  {
    return loadingErrorAndRetryAggregate;
  }

  @Override
  public LoadingAndErrorInterceptor.BusinessObjectsUnavailableExceptionKeeper getBusinessUnavailableExceptionKeeper()
  {
    return businessObjectsUnavailableExceptionKeeper;
  }

  @Override
  protected Object getActionBar(Activity activity)
  {
    // The activity must be a SmartAppCompatActivity, or the cast throws ClassCastException.
    return ((SmartAppCompatActivity<?>) activity).getSupportActionBar();
  }

  public AnalyticsSender<Bundle> getAnalyticsSender()
  {
    return getApplication().getAnalyticsSender();
  }

}
