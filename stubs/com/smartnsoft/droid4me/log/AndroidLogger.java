// Stand-in for the droid4me framework's logging (com.smartnsoft.droid4me.log), written from the app's callers.
package com.smartnsoft.droid4me.log;

import android.util.Log;

/**
 * A {@link Logger} on {@link android.util.Log}, tagged with the class's simple name.
 */
public class AndroidLogger
    implements Logger
{

  private final String tag;

  public AndroidLogger(Class<?> theClass)
  {
    tag = theClass.getSimpleName();
  }

  @Override
  public boolean isDebugEnabled()
  {
    return LoggerFactory.logLevel <= Log.DEBUG;
  }

  @Override
  public void debug(String message)
  {
    if (isDebugEnabled())
    {
      Log.d(tag, message);
    }
  }

  @Override
  public boolean isWarnEnabled()
  {
    return LoggerFactory.logLevel <= Log.WARN;
  }

  @Override
  public void warn(String message)
  {
    if (isWarnEnabled())
    {
      Log.w(tag, message);
    }
  }

  @Override
  public void warn(String message, Throwable throwable)
  {
    if (isWarnEnabled())
    {
      Log.w(tag, message, throwable);
    }
  }

  @Override
  public void error(String message, Throwable throwable)
  {
    Log.e(tag, message, throwable);
  }

}
