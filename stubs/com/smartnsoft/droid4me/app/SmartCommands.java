// Stand-in for the droid4me framework's SmartCommands (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import android.content.Context;

/**
 * Commands run on thread pools, whose failures reach the application's exception handler.
 */
public final class SmartCommands
{

  /**
   * An exception carrying a message for the user.
   */
  public static class GuardedException
      extends Exception
  {

    public final String displayMessage;

    public GuardedException(String displayMessage, Throwable cause)
    {
      super(displayMessage, cause);
      this.displayMessage = displayMessage;
    }

  }

  /**
   * A command whose failure goes through {@link #onThrowable(Throwable)}, then, when that returns a throwable, to the exception handler.
   */
  public static abstract class GuardedCommand<T extends Context>
      implements Runnable
  {

    private final T guardedContext;

    public GuardedCommand(T context)
    {
      this.guardedContext = context;
    }

    protected abstract void runGuarded()
        throws Exception;

    /**
     * @return the throwable to hand to the exception handler, or {@code null} when it has been dealt with
     */
    public Throwable onThrowable(Throwable throwable)
    {
      return throwable;
    }

    @Override
    public final void run()
    {
      try
      {
        runGuarded();
      }
      catch (Throwable throwable)
      {
        final Throwable toReport = onThrowable(throwable);
        if (toReport != null)
        {
          ActivityController.getInstance().handleException(guardedContext, toReport);
        }
      }
    }

  }

  /**
   * A thread pool for the commands.
   */
  public static class SmartThreadPoolExecutor
      extends ThreadPoolExecutor
  {

    public SmartThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
        ThreadFactory threadFactory)
    {
      super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

  }

  private SmartCommands()
  {
  }

}
