/*
 * Pushes connectivity changes to the web services singleton and to every BitmapDownloader instance
 * once application creation has finished.
 */
package com.pelsazo.plusbellelavie.app;

import android.content.Context;

import com.smartnsoft.droid4me.app.ConnectivityListener;
import com.smartnsoft.droid4me.app.SmartApplication;
import com.smartnsoft.droid4me.app.Smarted;
import com.smartnsoft.droid4me.download.BitmapDownloader;
import com.pelsazo.plusbellelavie.ws.PBLVServices;

public final class PBLVConnectivityListener
    extends ConnectivityListener
{

  public PBLVConnectivityListener(Context context)
  {
    super(context);
  }

  @Override
  protected void notifyServices(boolean isConnected)
  {
    if (SmartApplication.isOnCreatedDone() == false)
    {
      // Nothing is notified before the application creation is done
      return;
    }
    PBLVServices.getInstance().setConnected(isConnected);
    // Indices run from 0 to INSTANCES_COUNT - 1, so every downloader, not just the default one,
    // learns the new state.
    for (int index = 0; index < BitmapDownloader.INSTANCES_COUNT; index++)
    {
      BitmapDownloader.getInstance(index).setConnected(isConnected);
    }
  }

  @Override
  protected void updateActivity(Smarted<?> smartInterface)
  {
  }

}
