// Stand-in for the droid4me framework's LoadingAndErrorInterceptor (com.smartnsoft.droid4me.ext.app), written from the app's callers.
package com.smartnsoft.droid4me.ext.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.Smartable;

/**
 * Shows, on the annotated screens whose layout holds them, a loading view while the business objects are retrieved, and an error view with
 * a retry button when they are unavailable.
 */
public abstract class LoadingAndErrorInterceptor
    implements ActivityController.Interceptor
{

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  @Inherited
  public @interface LoadingAndErrorAnnotation
  {

  }

  /**
   * Shows and hides the error view.
   */
  public interface ErrorAndRetryManager
  {

    void showError(Activity activity, Throwable exception, boolean canBeRetried, Runnable onCompletion);

    void hide();

  }

  /**
   * Finds the loading and error views in a screen's layout.
   */
  public interface ErrorAndRetryManagerProvider
  {

    ErrorAndRetryManager getErrorAndRetryManager(View errorAndRetryView);

    View getLoadingAndRetryView(View itemView);

    View getLoadingView(View loadingAndErrorAndRetry);

    View getProgressBar(View loadingView);

    TextView getTextView(View loadingView);

    View getErrorAndRetryView(View loadingAndErrorAndRetry);

    CharSequence getErrorText(Context context);

    CharSequence getLoadingText(Context context);

  }

  /**
   * Keeps an exception which the next retrieval raises.
   */
  public static class BusinessObjectsUnavailableExceptionKeeper
  {

    private volatile LifeCycle.BusinessObjectUnavailableException exception;

    public void setException(LifeCycle.BusinessObjectUnavailableException exception)
    {
      this.exception = exception;
    }

    public void checkException()
        throws LifeCycle.BusinessObjectUnavailableException
    {
      final LifeCycle.BusinessObjectUnavailableException kept = exception;
      if (kept != null)
      {
        throw kept;
      }
    }

  }

  /**
   * An aggregate which has a loading and error state.
   */
  public interface LoadingErrorAndRetryAggregateProvider
  {

    LoadingErrorAndRetryAggregate getLoadingErrorAndRetryAggregate();

    BusinessObjectsUnavailableExceptionKeeper getBusinessUnavailableExceptionKeeper();

  }

  /**
   * A screen which reports the unavailability of its fragments' business objects itself.
   */
  public interface BusinessObjectUnavailableReporter
  {

    void reportBusinessObjectUnavailableException(Smartable<?> smartable, LifeCycle.BusinessObjectUnavailableException exception);

  }

  /**
   * The loading and error state of one screen.
   */
  public static class LoadingErrorAndRetryAggregate
  {

    private View container;

    private View loadingView;

    private TextView textView;

    private ErrorAndRetryManager manager;

    private CharSequence loadingText;

    private Activity activity;

    private Smartable<?> smartable;

    private LoadingErrorAndRetryAggregateProvider provider;

    private boolean doNotDisplayLoadingViewNextTime;

    public void doNotDisplayLoadingViewNextTime()
    {
      doNotDisplayLoadingViewNextTime = true;
    }

    public boolean isBound()
    {
      return manager != null;
    }

    public void showBusinessObjectUnavailableException(Activity activity, final Smartable<?> smartable,
        LifeCycle.BusinessObjectUnavailableException exception)
    {
      if (manager == null)
      {
        return;
      }
      setVisibility(loadingView, View.GONE);
      container.setVisibility(View.VISIBLE);
      manager.showError(activity, exception, true, new Runnable()
      {
        @Override
        public void run()
        {
          if (provider != null)
          {
            provider.getBusinessUnavailableExceptionKeeper().setException(null);
          }
          manager.hide();
          showLoading();
          smartable.refreshBusinessObjectsAndDisplay(true, null, false);
        }
      });
    }

    public void reportBusinessObjectUnavailableException(LifeCycle.BusinessObjectUnavailableException exception)
    {
      showBusinessObjectUnavailableException(activity, smartable, exception);
    }

    void bind(ErrorAndRetryManagerProvider attributesProvider, View rootView, Activity activity, Smartable<?> smartable,
        LoadingErrorAndRetryAggregateProvider provider)
    {
      final View theContainer = rootView == null ? null : attributesProvider.getLoadingAndRetryView(rootView);
      if (theContainer == null)
      {
        return;
      }
      this.container = theContainer;
      this.activity = activity;
      this.smartable = smartable;
      this.provider = provider;
      loadingView = attributesProvider.getLoadingView(theContainer);
      textView = loadingView == null ? null : attributesProvider.getTextView(loadingView);
      loadingText = attributesProvider.getLoadingText(activity);
      manager = attributesProvider.getErrorAndRetryManager(attributesProvider.getErrorAndRetryView(theContainer));
      manager.hide();
    }

    void showLoading()
    {
      if (manager == null)
      {
        return;
      }
      if (doNotDisplayLoadingViewNextTime)
      {
        doNotDisplayLoadingViewNextTime = false;
        return;
      }
      container.setVisibility(View.VISIBLE);
      setVisibility(loadingView, View.VISIBLE);
      if (textView != null)
      {
        textView.setText(loadingText);
      }
    }

    void hide()
    {
      if (manager == null)
      {
        return;
      }
      setVisibility(loadingView, View.GONE);
      manager.hide();
      container.setVisibility(View.GONE);
    }

    private static void setVisibility(View view, int visibility)
    {
      if (view != null)
      {
        view.setVisibility(visibility);
      }
    }

  }

  protected abstract ErrorAndRetryManagerProvider getErrorAndRetryAttributesProvider();

  @Override
  public void onLifeCycleEvent(final Activity activity, Object instance, InterceptorEvent event)
  {
    final Object component = instance == null ? activity : instance;
    if (component instanceof Smartable == false || component.getClass().isAnnotationPresent(LoadingAndErrorAnnotation.class) == false)
    {
      return;
    }
    final Smartable<?> smartable = (Smartable<?>) component;
    if (smartable.getAggregate() instanceof LoadingErrorAndRetryAggregateProvider == false)
    {
      return;
    }
    final LoadingErrorAndRetryAggregateProvider provider = (LoadingErrorAndRetryAggregateProvider) smartable.getAggregate();
    final LoadingErrorAndRetryAggregate aggregate = provider.getLoadingErrorAndRetryAggregate();
    switch (event)
    {
      case onRetrieveDisplayObjectsDone:
        final View rootView = instance instanceof android.support.v4.app.Fragment ? ((android.support.v4.app.Fragment) instance).getView() : activity.findViewById(android.R.id.content);
        aggregate.bind(getErrorAndRetryAttributesProvider(), rootView, activity, smartable, provider);
        break;
      case onRetrieveBusinessObjectsStarted:
        aggregate.showLoading();
        break;
      case onFulfillDisplayObjectsDone:
      case onSynchronizeDisplayObjectsDone:
        aggregate.hide();
        break;
      default:
        break;
    }
  }

}
