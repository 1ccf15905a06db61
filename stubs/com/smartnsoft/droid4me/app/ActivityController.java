// Stand-in for the droid4me framework's ActivityController (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

/**
 * The singleton which holds the application's redirector, interceptor and exception handler, and dispatches to them.
 */
public final class ActivityController
{

  /**
   * Notified of every life-cycle event of the Smartable activities ({@code instance == null}) and fragments ({@code instance} is the fragment).
   */
  public interface Interceptor
  {

    enum InterceptorEvent
    {
      onSuperCreateBefore, onCreate, onCreateDone, onRetrieveDisplayObjectsDone, onRetrieveBusinessObjectsStarted, onStart, onResume,
      onPause, onStop, onFulfillDisplayObjectsDone, onSynchronizeDisplayObjectsDone, onDestroy
    }

    Logger log = LoggerFactory.getInstance(Interceptor.class);

    void onLifeCycleEvent(Activity activity, Object instance, InterceptorEvent event);

  }

  /**
   * Tells, when an activity starts, whether another activity should be started instead.
   */
  public interface Redirector
  {

    Intent getRedirection(Activity activity);

  }

  /**
   * Handles the exceptions that the screens and the commands raise.
   */
  public interface ExceptionHandler
  {

    boolean onBusinessObjectAvailableException(Activity activity, Object component, LifeCycle.BusinessObjectUnavailableException exception);

    boolean onActivityException(Activity activity, Object component, Throwable throwable);

    boolean onContextException(boolean isRecoverable, Context context, Throwable throwable);

    boolean onException(boolean isRecoverable, Throwable throwable);

    void reportIssueIfNecessary(boolean isUserRelated, Throwable throwable);

  }

  /**
   * Tells what an exception is about.
   */
  public static class IssueAnalyzer
  {

    /**
     * The analyzer that the default exception handler is given.
     */
    public static class DefaultIssueAnalyzer
        extends IssueAnalyzer
    {

      protected final Context context;

      public DefaultIssueAnalyzer(Context context)
      {
        this.context = context;
      }

    }

    /**
     * @return {@code true} when the throwable or one of its causes is a network failure
     */
    public static boolean isAConnectivityProblem(Throwable throwable)
    {
      return searchForCause(throwable, UnknownHostException.class, SocketException.class, SocketTimeoutException.class) != null;
    }

    /**
     * @return the first throwable of the causes chain, the throwable itself included, which is an instance of one of the given classes, or
     * {@code null}
     */
    public static Throwable searchForCause(Throwable throwable, Class<?>... exceptionClasses)
    {
      Throwable current = throwable;
      while (current != null)
      {
        for (Class<?> exceptionClass : exceptionClasses)
        {
          if (exceptionClass.isInstance(current))
          {
            return current;
          }
        }
        if (current.getCause() == current)
        {
          break;
        }
        current = current.getCause();
      }
      return null;
    }

  }

  private static final Logger log = LoggerFactory.getInstance(ActivityController.class);

  private static final ActivityController instance = new ActivityController();

  /**
   * The handler used before the application registers its own: it logs.
   */
  private static final ExceptionHandler loggingExceptionHandler = new ExceptionHandler()
  {

    @Override
    public boolean onBusinessObjectAvailableException(Activity activity, Object component, LifeCycle.BusinessObjectUnavailableException exception)
    {
      return onException(true, exception);
    }

    @Override
    public boolean onActivityException(Activity activity, Object component, Throwable throwable)
    {
      return onException(true, throwable);
    }

    @Override
    public boolean onContextException(boolean isRecoverable, Context context, Throwable throwable)
    {
      return onException(isRecoverable, throwable);
    }

    @Override
    public boolean onException(boolean isRecoverable, Throwable throwable)
    {
      log.error("An exception occurred", throwable);
      return true;
    }

    @Override
    public void reportIssueIfNecessary(boolean isUserRelated, Throwable throwable)
    {
      log.warn("An issue occurred", throwable);
    }

  };

  public static ActivityController getInstance()
  {
    return instance;
  }

  private Redirector redirector;

  private Interceptor interceptor;

  private ExceptionHandler exceptionHandler;

  private ActivityController()
  {
  }

  public ExceptionHandler getExceptionHandler()
  {
    return exceptionHandler == null ? loggingExceptionHandler : exceptionHandler;
  }

  void register(Redirector redirector, Interceptor interceptor, ExceptionHandler exceptionHandler)
  {
    this.redirector = redirector;
    this.interceptor = interceptor;
    this.exceptionHandler = exceptionHandler;
  }

  public Intent getRedirection(Activity activity)
  {
    return redirector == null ? null : redirector.getRedirection(activity);
  }

  public void onLifeCycleEvent(Activity activity, Object component, Interceptor.InterceptorEvent event)
  {
    if (interceptor != null)
    {
      interceptor.onLifeCycleEvent(activity, component, event);
    }
  }

  /**
   * Hands the throwable to the exception handler; on an activity, the handler runs on the UI thread.
   */
  public boolean handleException(Context context, Throwable throwable)
  {
    return handleException(context instanceof Activity ? (Activity) context : null, null, context, throwable);
  }

  public boolean handleException(final Activity activity, final Object component, final Throwable throwable)
  {
    return handleException(activity, component, activity, throwable);
  }

  private boolean handleException(final Activity activity, final Object component, Context context, final Throwable throwable)
  {
    final ExceptionHandler handler = getExceptionHandler();
    try
    {
      if (activity != null)
      {
        activity.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              if (throwable instanceof LifeCycle.BusinessObjectUnavailableException)
              {
                handler.onBusinessObjectAvailableException(activity, component, (LifeCycle.BusinessObjectUnavailableException) throwable);
              }
              else
              {
                handler.onActivityException(activity, component, throwable);
              }
            }
            catch (Throwable otherThrowable)
            {
              log.error("The exception handler failed", otherThrowable);
            }
          }
        });
        return true;
      }
      else if (context != null)
      {
        return handler.onContextException(true, context, throwable);
      }
      else
      {
        return handler.onException(true, throwable);
      }
    }
    catch (Throwable otherThrowable)
    {
      log.error("The exception handler failed", otherThrowable);
      return false;
    }
  }

}
