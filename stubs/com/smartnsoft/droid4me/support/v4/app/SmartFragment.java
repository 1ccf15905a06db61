// Stand-in for the droid4me framework's SmartFragment (com.smartnsoft.droid4me.support.v4.app), written from the app's callers.
package com.smartnsoft.droid4me.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.smartnsoft.droid4me.app.ActivityController.Interceptor.InterceptorEvent;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.app.SmartableEngine;

/**
 * A support fragment which follows the Smartable life cycle once its view and its activity exist.
 */
public abstract class SmartFragment<A>
    extends Fragment
    implements Smartable<A>
{

  private final SmartableEngine<A> engine = new SmartableEngine<>(this);

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    if (engine.aggregate == null)
    {
      engine.event(InterceptorEvent.onSuperCreateBefore);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    engine.registerBroadcastListener(getContext());
    // Before the view is created, so that the view's own title (ArticleActivity's screenTitleExtra) wins over the annotation's
    engine.event(InterceptorEvent.onCreate);
    engine.event(InterceptorEvent.onCreateDone);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    engine.start();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    engine.event(InterceptorEvent.onStart);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    engine.event(InterceptorEvent.onResume);
  }

  @Override
  public void onPause()
  {
    engine.event(InterceptorEvent.onPause);
    super.onPause();
  }

  @Override
  public void onStop()
  {
    engine.event(InterceptorEvent.onStop);
    super.onStop();
  }

  @Override
  public void onDestroy()
  {
    engine.onDestroy(getContext());
    super.onDestroy();
  }

  @Override
  public A getAggregate()
  {
    return engine.aggregate;
  }

  @Override
  public void setAggregate(A aggregate)
  {
    engine.aggregate = aggregate;
  }

  @Override
  public Handler getHandler()
  {
    return engine.handler;
  }

  @Override
  public void refreshBusinessObjectsAndDisplay(boolean retrieveBusinessObjects, Runnable onOver, boolean immediately)
  {
    engine.refresh(retrieveBusinessObjects, onOver);
  }

}
