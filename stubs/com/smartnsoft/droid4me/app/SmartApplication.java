// Stand-in for the droid4me framework's SmartApplication (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.smartnsoft.droid4me.log.Logger;
import com.smartnsoft.droid4me.log.LoggerFactory;

/**
 * The application: sets the log level, then runs {@link #onCreateCustom()}, then registers the redirector, interceptor and exception
 * handler with the {@link ActivityController}.
 */
public abstract class SmartApplication
    extends Application
{

  /**
   * The texts which the default exception handler shows.
   */
  public static class I18N
  {

    public final CharSequence problem;

    public final CharSequence unavailableItem;

    public final CharSequence unavailableService;

    public final CharSequence connectivityProblem;

    public final CharSequence connectivityProblemRetry;

    public final CharSequence unhandledProblem;

    public final CharSequence applicationName;

    public final CharSequence dialogButton_unhandledProblem;

    public final CharSequence progressDialogMessage_unhandledProblem;

    public I18N(CharSequence problem, CharSequence unavailableItem, CharSequence unavailableService, CharSequence connectivityProblem,
        CharSequence connectivityProblemRetry, CharSequence unhandledProblem, CharSequence applicationName, CharSequence dialogButton_unhandledProblem,
        CharSequence progressDialogMessage_unhandledProblem)
    {
      this.problem = problem;
      this.unavailableItem = unavailableItem;
      this.unavailableService = unavailableService;
      this.connectivityProblem = connectivityProblem;
      this.connectivityProblemRetry = connectivityProblemRetry;
      this.unhandledProblem = unhandledProblem;
      this.applicationName = applicationName;
      this.dialogButton_unhandledProblem = dialogButton_unhandledProblem;
      this.progressDialogMessage_unhandledProblem = progressDialogMessage_unhandledProblem;
    }

  }

  protected static final Logger log = LoggerFactory.getInstance(SmartApplication.class);

  private static volatile boolean onCreatedDone;

  public static boolean isOnCreatedDone()
  {
    return onCreatedDone;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    LoggerFactory.logLevel = getLogLevel();
    onSetupExceptionHandlers();
    onCreateCustom();
    ActivityController.getInstance().register(getActivityRedirector(), getInterceptor(), getExceptionHandler());
    onCreatedDone = true;
  }

  public void onCreateCustom()
  {
  }

  public SharedPreferences getPreferences()
  {
    return PreferenceManager.getDefaultSharedPreferences(this);
  }

  protected void logDeviceInformation()
  {
    if (log.isDebugEnabled())
    {
      log.debug("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
    }
  }

  protected int getLogLevel()
  {
    return android.util.Log.WARN;
  }

  /**
   * By default, logs the uncaught exceptions before handing them to the previous handler.
   */
  protected void onSetupExceptionHandlers()
  {
    final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
    {
      @Override
      public void uncaughtException(Thread thread, Throwable throwable)
      {
        log.error("Uncaught exception in thread '" + thread.getName() + "'", throwable);
        if (previous != null)
        {
          previous.uncaughtException(thread, throwable);
        }
      }
    });
  }

  protected abstract I18N getI18N();

  protected abstract ActivityController.Redirector getActivityRedirector();

  protected abstract ActivityController.Interceptor getInterceptor();

  protected ActivityController.ExceptionHandler getExceptionHandler()
  {
    return new ExceptionHandlers.DefaultExceptionHandler(getI18N(), new ActivityController.IssueAnalyzer.DefaultIssueAnalyzer(this));
  }

}
