// Stand-in for the droid4me framework's screens life cycle (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;

/**
 * The life cycle shared by the Smartable activities and fragments: display objects, then business objects (on a worker thread when the
 * class carries {@link LifeCycle.BusinessObjectsRetrievalAsynchronousPolicy}), fulfilment once and synchronization each time, with the
 * interceptor told of every step and the failures handed to the exception handler.
 */
public final class SmartableEngine<A>
{

  private static final ExecutorService workers = Executors.newCachedThreadPool();

  public final Handler handler = new Handler(Looper.getMainLooper());

  private final Smartable<A> smartable;

  /**
   * {@code null} for an activity, else the fragment.
   */
  private final android.support.v4.app.Fragment fragment;

  private final boolean asynchronous;

  public A aggregate;

  private boolean fulfilled;

  private volatile boolean destroyed;

  private BroadcastReceiver receiver;

  public SmartableEngine(Smartable<A> smartable)
  {
    this.smartable = smartable;
    this.fragment = smartable instanceof android.support.v4.app.Fragment ? (android.support.v4.app.Fragment) smartable : null;
    this.asynchronous = smartable.getClass().isAnnotationPresent(LifeCycle.BusinessObjectsRetrievalAsynchronousPolicy.class);
  }

  /**
   * Starts the redirection's activity and finishes this one when the application's redirector asks for it.
   *
   * @return {@code true} when redirected
   */
  public boolean redirect(Activity activity)
  {
    final Intent intent = ActivityController.getInstance().getRedirection(activity);
    if (intent == null)
    {
      return false;
    }
    activity.startActivity(intent);
    activity.finish();
    destroyed = true;
    return true;
  }

  public void event(ActivityController.Interceptor.InterceptorEvent event)
  {
    ActivityController.getInstance().onLifeCycleEvent(getActivity(), fragment, event);
  }

  public void registerBroadcastListener(Context context)
  {
    if (smartable instanceof AppPublics.BroadcastListenerProvider == false)
    {
      return;
    }
    final AppPublics.BroadcastListener listener = ((AppPublics.BroadcastListenerProvider) smartable).getBroadcastListener();
    receiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        listener.onReceive(intent);
      }
    };
    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, listener.getIntentFilter());
  }

  public void onDestroy(Context context)
  {
    destroyed = true;
    handler.removeCallbacksAndMessages(null);
    if (receiver != null)
    {
      LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
      receiver = null;
    }
    event(ActivityController.Interceptor.InterceptorEvent.onDestroy);
  }

  /**
   * Retrieves the display objects, then the business objects, then fulfils and synchronizes the display.
   */
  public void start()
  {
    try
    {
      smartable.onRetrieveDisplayObjects();
    }
    catch (Throwable throwable)
    {
      onFailure(throwable, null);
      return;
    }
    event(ActivityController.Interceptor.InterceptorEvent.onRetrieveDisplayObjectsDone);
    refresh(true, null);
  }

  public void refresh(final boolean retrieveBusinessObjects, final Runnable onOver)
  {
    if (retrieveBusinessObjects)
    {
      event(ActivityController.Interceptor.InterceptorEvent.onRetrieveBusinessObjectsStarted);
    }
    final Runnable retrieval = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          if (retrieveBusinessObjects)
          {
            smartable.onRetrieveBusinessObjects();
          }
        }
        catch (Throwable throwable)
        {
          onFailure(throwable, onOver);
          return;
        }
        if (asynchronous)
        {
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              display(onOver);
            }
          });
        }
        else
        {
          display(onOver);
        }
      }
    };
    if (asynchronous)
    {
      workers.execute(retrieval);
    }
    else
    {
      retrieval.run();
    }
  }

  private void display(Runnable onOver)
  {
    if (isGone())
    {
      return;
    }
    try
    {
      if (fulfilled == false)
      {
        fulfilled = true;
        smartable.onFulfillDisplayObjects();
        event(ActivityController.Interceptor.InterceptorEvent.onFulfillDisplayObjectsDone);
      }
      smartable.onSynchronizeDisplayObjects();
      event(ActivityController.Interceptor.InterceptorEvent.onSynchronizeDisplayObjectsDone);
    }
    catch (Throwable throwable)
    {
      onFailure(throwable, null);
    }
    if (onOver != null)
    {
      onOver.run();
    }
  }

  private void onFailure(Throwable throwable, final Runnable onOver)
  {
    if (isGone())
    {
      return;
    }
    ActivityController.getInstance().handleException(getActivity(), fragment, throwable);
    if (onOver != null)
    {
      handler.post(onOver);
    }
  }

  private boolean isGone()
  {
    final Activity activity = getActivity();
    return destroyed || activity == null || activity.isFinishing() || (fragment != null && fragment.isAdded() == false);
  }

  private Activity getActivity()
  {
    return fragment == null ? (Activity) smartable : fragment.getActivity();
  }

}
