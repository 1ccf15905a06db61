// Stand-in for the droid4me framework's LocalBroadcastManager (com.smartnsoft.droid4me.support.v4.content), written from the app's callers.
package com.smartnsoft.droid4me.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The in-process broadcast bus, on the support library's one.
 */
public final class LocalBroadcastManager
{

  public static LocalBroadcastManager getInstance(Context context)
  {
    return new LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager.getInstance(context));
  }

  private final android.support.v4.content.LocalBroadcastManager manager;

  private LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager manager)
  {
    this.manager = manager;
  }

  public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    manager.registerReceiver(receiver, filter);
  }

  public void unregisterReceiver(BroadcastReceiver receiver)
  {
    manager.unregisterReceiver(receiver);
  }

  public boolean sendBroadcast(Intent intent)
  {
    return manager.sendBroadcast(intent);
  }

}
