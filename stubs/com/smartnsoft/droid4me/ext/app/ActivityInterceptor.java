// Stand-in for the droid4me framework's ActivityInterceptor (com.smartnsoft.droid4me.ext.app), written from the app's callers.
package com.smartnsoft.droid4me.ext.app;

import android.app.Activity;
import android.os.Bundle;

import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.SmartApplication;
import com.smartnsoft.droid4me.app.Smartable;

/**
 * Gives every Smartable activity and fragment its aggregate, and has the aggregates apply their annotations.
 */
public abstract class ActivityInterceptor
    implements ActivityController.Interceptor
{

  /**
   * Keeps the business objects across a state save; none is kept.
   */
  public static class BusinessObjectsContainer
  {

    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }

    public void onSaveInstanceState(Bundle outState)
    {
    }

  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public void onLifeCycleEvent(Activity activity, Object instance, InterceptorEvent event)
  {
    final Object component = instance == null ? activity : instance;
    if (component instanceof Smartable == false)
    {
      return;
    }
    final Smartable smartable = (Smartable) component;
    if (event == InterceptorEvent.onSuperCreateBefore)
    {
      if (instance == null)
      {
        smartable.setAggregate(instantiateActivityAggregate(activity, smartable, activity.getClass().getAnnotation(ActivityAnnotations.ActivityAnnotation.class)));
      }
      else
      {
        smartable.setAggregate(instantiateFragmentAggregate(smartable, instance.getClass().getAnnotation(ActivityAnnotations.FragmentAnnotation.class)));
      }
    }
    else if (event == InterceptorEvent.onCreate && instance == null && smartable.getAggregate() instanceof ActivityAggregate)
    {
      ((ActivityAggregate<?>) smartable.getAggregate()).onCreate();
    }
    else if (event == InterceptorEvent.onCreateDone && instance != null && smartable.getAggregate() instanceof FragmentAggregate)
    {
      ((FragmentAggregate<?, ?>) smartable.getAggregate()).onCreateDone(activity);
    }
  }

  protected abstract ActivityAggregate<? extends SmartApplication> instantiateActivityAggregate(Activity activity, Smartable<?> smartable,
      ActivityAnnotations.ActivityAnnotation annotation);

  protected abstract FragmentAggregate<? extends SmartApplication, ? extends Activity> instantiateFragmentAggregate(Smartable<?> smartable,
      ActivityAnnotations.FragmentAnnotation annotation);

}
