// Stand-in for the droid4me framework's logging (com.smartnsoft.droid4me.log), written from the app's callers.
package com.smartnsoft.droid4me.log;

/**
 * Hands out the loggers; {@link #logLevel} (an {@link android.util.Log} level) is set by the application at start.
 */
public final class LoggerFactory
{

  public static int logLevel = android.util.Log.WARN;

  public static Logger getInstance(Class<?> theClass)
  {
    return new AndroidLogger(theClass);
  }

  private LoggerFactory()
  {
  }

}
