// Stand-in for the droid4me framework's AppPublics (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The broadcast listeners which the screens register on the local broadcast bus, from their creation to their destruction.
 */
public final class AppPublics
{

  /**
   * Receives, on the UI thread, the local broadcasts which match its filter.
   */
  public interface BroadcastListener
  {

    IntentFilter getIntentFilter();

    void onReceive(Intent intent);

  }

  /**
   * A screen which has a {@link BroadcastListener}.
   */
  public interface BroadcastListenerProvider
  {

    BroadcastListener getBroadcastListener();

  }

  /**
   * Marks a screen which tells when it loads.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  @Inherited
  public @interface SendLoadingIntentAnnotation
  {

  }

  private AppPublics()
  {
  }

}
