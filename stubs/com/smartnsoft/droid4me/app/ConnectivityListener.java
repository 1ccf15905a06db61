// Stand-in for the droid4me framework's ConnectivityListener (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tracks the network connectivity, tells the services and the resumed screen when it changes.
 */
public abstract class ConnectivityListener
    implements ActivityController.Interceptor
{

  private final Context context;

  private volatile boolean isConnected;

  private Activity resumedActivity;

  public ConnectivityListener(Context context)
  {
    this.context = context;
    isConnected = readConnectivity();
    context.registerReceiver(new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        onConnectivityChanged(readConnectivity());
      }
    }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  public boolean hasConnectivity()
  {
    return isConnected;
  }

  @Override
  public void onLifeCycleEvent(Activity activity, Object instance, InterceptorEvent event)
  {
    if (instance == null && event == InterceptorEvent.onResume)
    {
      resumedActivity = activity;
    }
    else if (instance == null && event == InterceptorEvent.onPause && resumedActivity == activity)
    {
      resumedActivity = null;
    }
  }

  protected abstract void notifyServices(boolean isConnected);

  protected void updateActivity(Smarted<?> smartInterface)
  {
  }

  private void onConnectivityChanged(boolean connected)
  {
    if (connected == isConnected)
    {
      return;
    }
    isConnected = connected;
    notifyServices(connected);
    if (resumedActivity instanceof Smarted)
    {
      updateActivity((Smarted<?>) resumedActivity);
    }
  }

  private boolean readConnectivity()
  {
    final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

}
