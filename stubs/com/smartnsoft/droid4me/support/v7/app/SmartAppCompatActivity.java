// Stand-in for the droid4me framework's SmartAppCompatActivity (com.smartnsoft.droid4me.support.v7.app), written from the app's callers.
package com.smartnsoft.droid4me.support.v7.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.smartnsoft.droid4me.app.ActivityController.Interceptor.InterceptorEvent;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.app.SmartableEngine;
import com.smartnsoft.droid4me.ext.app.ActivityAggregate;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.ext.app.FragmentAggregate;

/**
 * An AppCompat activity which follows the Smartable life cycle.
 */
public abstract class SmartAppCompatActivity<A>
    extends AppCompatActivity
    implements Smartable<A>
{

  private final SmartableEngine<A> engine = new SmartableEngine<>(this);

  private boolean redirected;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    if (engine.redirect(this))
    {
      redirected = true;
      super.onCreate(savedInstanceState);
      return;
    }
    engine.event(InterceptorEvent.onSuperCreateBefore);
    super.onCreate(savedInstanceState);
    engine.event(InterceptorEvent.onCreate);
    engine.registerBroadcastListener(this);
    engine.event(InterceptorEvent.onCreateDone);
    engine.start();
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    fireEvent(InterceptorEvent.onStart);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    fireEvent(InterceptorEvent.onResume);
  }

  @Override
  protected void onPause()
  {
    fireEvent(InterceptorEvent.onPause);
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    fireEvent(InterceptorEvent.onStop);
    super.onStop();
  }

  @Override
  protected void onDestroy()
  {
    if (redirected == false)
    {
      engine.onDestroy(this);
    }
    super.onDestroy();
  }

  /**
   * The opened fragment may consume the back key first.
   */
  @Override
  public void onBackPressed()
  {
    if (getAggregate() instanceof ActivityAggregate)
    {
      final Fragment fragment = ((ActivityAggregate<?>) getAggregate()).getOpenedFragment();
      if (fragment instanceof FragmentAggregate.OnBackPressedListener && ((FragmentAggregate.OnBackPressedListener) fragment).onBackPressed())
      {
        return;
      }
    }
    super.onBackPressed();
  }

  /**
   * The home button goes back when the annotation shows it as up, or when the opened fragment's annotation says home-as-back.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home && getAggregate() instanceof ActivityAggregate)
    {
      final ActivityAggregate<?> aggregate = (ActivityAggregate<?>) getAggregate();
      final ActivityAnnotations.ActivityAnnotation annotation = aggregate.getActivityAnnotation();
      final Fragment fragment = aggregate.getOpenedFragment();
      final ActivityAnnotations.FragmentAnnotation fragmentAnnotation = fragment == null ? null : fragment.getClass().getAnnotation(ActivityAnnotations.FragmentAnnotation.class);
      if ((annotation != null && annotation.actionBarUpBehavior() == ActivityAnnotations.ActionBarBehavior.ShowAsUp) || (fragmentAnnotation != null && fragmentAnnotation.homeAsBack()))
      {
        onBackPressed();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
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

  /**
   * This stub ignores the immediately flag and hands every call to the engine's refresh, whereas
   * the framework's class uses that flag to decide whether the refresh runs right away.
   */
  @Override
  public void refreshBusinessObjectsAndDisplay(boolean retrieveBusinessObjects, Runnable onOver, boolean immediately)
  {
    engine.refresh(retrieveBusinessObjects, onOver);
  }

  private void fireEvent(InterceptorEvent event)
  {
    if (redirected == false)
    {
      engine.event(event);
    }
  }

}
