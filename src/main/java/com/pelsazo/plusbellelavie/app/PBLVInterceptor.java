/*
 * Hooks into each lifecycle event it receives for the framework's activities and fragments. After
 * the base interceptor handles the event, it stamps the current time into the TimeKeeper and
 * forwards activity resume and pause to Adjust. It also supplies the app-specific activity and
 * fragment aggregates.
 */
package com.pelsazo.plusbellelavie.app;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.SmartApplication;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAggregate;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.ext.app.ActivityInterceptor;
import com.smartnsoft.droid4me.ext.app.FragmentAggregate;
import com.pelsazo.plusbellelavie.ws.TimeKeeper;

import java.util.Date;

public final class PBLVInterceptor
    extends ActivityInterceptor
{

  @Override
  public void onLifeCycleEvent(Activity activity, Object instance, ActivityController.Interceptor.InterceptorEvent event)
  {
    super.onLifeCycleEvent(activity, instance, event);
    // Updated on each event, fragment or activity, after the superclass has handled it.
    TimeKeeper.getInstance().setLocalDate(new Date());

    if (instance == null)
    {
      // Activity-level event: resume and pause are forwarded to Adjust
      if (event == ActivityController.Interceptor.InterceptorEvent.onResume)
      {
        Adjust.onResume();
      }
      else if (event == ActivityController.Interceptor.InterceptorEvent.onPause)
      {
        Adjust.onPause();
      }
    }
  }

  @Override
  protected ActivityAggregate<? extends SmartApplication> instantiateActivityAggregate(Activity activity, Smartable smartInterface, ActivityAnnotations.ActivityAnnotation annotation)
  {
    // Factory hooks used by the base interceptor, so the aggregates it creates are the PBLV
    // subclasses that the rest of the app casts to.
    return new PBLVActivityAggregate(activity, smartInterface, annotation);
  }

  @Override
  protected FragmentAggregate<? extends SmartApplication, ? extends Activity> instantiateFragmentAggregate(Smartable smartInterface, ActivityAnnotations.FragmentAnnotation annotation)
  {
    return new PBLVFragmentAggregate(smartInterface, annotation);
  }

}
