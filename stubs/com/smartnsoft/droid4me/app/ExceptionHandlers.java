// Stand-in for the droid4me framework's ExceptionHandlers (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.ext.app.LoadingAndErrorInterceptor;
import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

/**
 * Holds the default exception handler.
 */
public final class ExceptionHandlers
{

  private static final Logger log = LoggerFactory.getInstance(ExceptionHandlers.class);

  /**
   * Tries, in order, the connectivity causes, the other causes, then the fallback of the exception's kind; each shows an I18N text.
   */
  public static class DefaultExceptionHandler
      implements ActivityController.ExceptionHandler
  {

    /**
     * How a connectivity problem is told to the user.
     */
    public enum ConnectivityUIExperience
    {
      Toast, Dialog, DialogRetry
    }

    protected final SmartApplication.I18N i18n;

    protected final ActivityController.IssueAnalyzer issueAnalyzer;

    public DefaultExceptionHandler(SmartApplication.I18N i18n, ActivityController.IssueAnalyzer issueAnalyzer)
    {
      this.i18n = i18n;
      this.issueAnalyzer = issueAnalyzer;
    }

    @Override
    public boolean onBusinessObjectAvailableException(Activity activity, Object component, LifeCycle.BusinessObjectUnavailableException exception)
    {
      if (handleConnectivityProblemInCause(activity, component, exception, ConnectivityUIExperience.DialogRetry) || handleOtherCauses(activity, component, exception))
      {
        return true;
      }
      return onBusinessObjectAvailableExceptionFallback(activity, component, exception);
    }

    @Override
    public boolean onActivityException(Activity activity, Object component, Throwable throwable)
    {
      if (handleConnectivityProblemInCause(activity, component, throwable, ConnectivityUIExperience.Dialog) || handleOtherCauses(activity, component, throwable))
      {
        return true;
      }
      return onActivityExceptionFallback(activity, component, throwable);
    }

    @Override
    public boolean onContextException(boolean isRecoverable, Context context, Throwable throwable)
    {
      if (ActivityController.IssueAnalyzer.isAConnectivityProblem(throwable))
      {
        showToast(context, i18n.connectivityProblem);
        return true;
      }
      return onContextExceptionFallback(isRecoverable, context, throwable);
    }

    @Override
    public boolean onException(boolean isRecoverable, Throwable throwable)
    {
      return onExceptionFallback(isRecoverable, throwable);
    }

    @Override
    public void reportIssueIfNecessary(boolean isUserRelated, Throwable throwable)
    {
      log.warn("An issue occurred (user related: " + isUserRelated + ")", throwable);
    }

    public boolean onActivityExceptionFallback(Activity activity, Object component, Throwable throwable)
    {
      log.error("An unhandled problem occurred", throwable);
      showDialog(activity, i18n.problem, i18n.unhandledProblem);
      return true;
    }

    /**
     * Shows the error view of the screen when it has one, else a dialog.
     */
    protected boolean onBusinessObjectAvailableExceptionFallback(Activity activity, Object component, LifeCycle.BusinessObjectUnavailableException exception)
    {
      final Object smartable = component != null ? component : activity;
      if (smartable instanceof Smartable && ((Smartable<?>) smartable).getAggregate() instanceof LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregateProvider)
      {
        final LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate aggregate = ((LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregateProvider) ((Smartable<?>) smartable).getAggregate()).getLoadingErrorAndRetryAggregate();
        if (aggregate.isBound())
        {
          aggregate.showBusinessObjectUnavailableException(activity, (Smartable<?>) smartable, exception);
          return true;
        }
      }
      showDialog(activity, i18n.problem, ActivityController.IssueAnalyzer.isAConnectivityProblem(exception) ? i18n.connectivityProblem : i18n.unavailableItem);
      return true;
    }

    /**
     * Tells the user about a connectivity problem found in the causes.
     *
     * @return {@code true} when the throwable is a connectivity problem
     */
    protected boolean handleConnectivityProblemInCause(Activity activity, Object component, Throwable throwable, ConnectivityUIExperience connectivityUIExperience)
    {
      if (ActivityController.IssueAnalyzer.isAConnectivityProblem(throwable) == false)
      {
        return false;
      }
      if (connectivityUIExperience == ConnectivityUIExperience.Toast)
      {
        showToast(activity, i18n.connectivityProblem);
      }
      else
      {
        showDialog(activity, i18n.problem, connectivityUIExperience == ConnectivityUIExperience.DialogRetry ? i18n.connectivityProblemRetry : i18n.connectivityProblem);
      }
      return true;
    }

    protected boolean onContextExceptionFallback(boolean isUserRelated, Context context, Throwable throwable)
    {
      log.error("An unhandled problem occurred", throwable);
      showToast(context, i18n.unhandledProblem);
      return true;
    }

    protected boolean onExceptionFallback(boolean isUserRelated, Throwable throwable)
    {
      log.error("An unhandled problem occurred", throwable);
      return true;
    }

    protected boolean handleOtherCauses(Activity activity, Object component, Throwable throwable)
    {
      return false;
    }

    private void showDialog(final Activity activity, final CharSequence title, final CharSequence message)
    {
      if (activity == null || activity.isFinishing())
      {
        return;
      }
      activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(i18n.dialogButton_unhandledProblem, null).show();
        }
      });
    }

    private void showToast(final Context context, final CharSequence message)
    {
      if (context == null)
      {
        return;
      }
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        @Override
        public void run()
        {
          Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
      });
    }

  }

  private ExceptionHandlers()
  {
  }

}
