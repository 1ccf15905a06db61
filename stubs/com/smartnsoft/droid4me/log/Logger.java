// Stand-in for the droid4me framework's logging (com.smartnsoft.droid4me.log), written from the app's callers.
package com.smartnsoft.droid4me.log;

public interface Logger
{

  boolean isDebugEnabled();

  void debug(String message);

  boolean isWarnEnabled();

  void warn(String message);

  void warn(String message, Throwable throwable);

  void error(String message, Throwable throwable);

}
