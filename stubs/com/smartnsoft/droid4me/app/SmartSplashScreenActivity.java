// Stand-in for the droid4me framework's SmartSplashScreenActivity (com.smartnsoft.droid4me.app), written from the app's callers.
package com.smartnsoft.droid4me.app;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.app.Activity;
import android.content.Intent;

import com.smartnsoft.droid4me.support.v7.app.SmartAppCompatActivity;

/**
 * A splash screen: it shows its display objects, retrieves its business objects, remembers that its class is initialized, then starts
 * the next activity (with the extras it was started with) and finishes.
 */
public abstract class SmartSplashScreenActivity<A, BO>
    extends SmartAppCompatActivity<A>
{

  private static final Map<Class<?>, Date> initializations = new ConcurrentHashMap<>();

  /**
   * @return when the given splash screen class completed its business objects retrieval in this process, or {@code null}
   */
  public static Date isInitialized(Class<? extends SmartSplashScreenActivity> splashScreenClass)
  {
    return initializations.get(splashScreenClass);
  }

  protected abstract Class<? extends Activity> getNextActivity();

  protected abstract void onRetrieveDisplayObjectsCustom();

  protected abstract BO onRetrieveBusinessObjectsCustom()
      throws BusinessObjectUnavailableException;

  @Override
  public void onRetrieveDisplayObjects()
  {
    onRetrieveDisplayObjectsCustom();
  }

  @Override
  public void onRetrieveBusinessObjects()
      throws BusinessObjectUnavailableException
  {
    onRetrieveBusinessObjectsCustom();
    initializations.put(getClass(), new Date());
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    final Intent intent = new Intent(this, getNextActivity());
    if (getIntent().getExtras() != null)
    {
      intent.putExtras(getIntent().getExtras());
    }
    startActivity(intent);
    finish();
  }

  @Override
  public void onSynchronizeDisplayObjects()
  {
  }

}
