package com.pelsazo.plusbellelavie;

import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.support.v7.app.SmartAppCompatActivity;
import com.pelsazo.plusbellelavie.app.PBLVActivityAggregate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The base of the application's screens: its business objects are retrieved off the UI thread, and its toolbar, when its layout has one,
 * shows the screen title in its {@code R.id.title} view.
 */
@LifeCycle.BusinessObjectsRetrievalAsynchronousPolicy
public abstract class PBLVActivity
    extends SmartAppCompatActivity<PBLVActivityAggregate>
{

  /**
   * Marks a fragment whose content may reveal the plot.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.TYPE)
  @Inherited
  public @interface SpoilerAnnotation
  {

  }

  /**
   * The title is shown in the toolbar's own title view, not as the action bar's title.
   */
  @Override
  public void onRetrieveDisplayObjects()
  {
    if (getSupportActionBar() != null)
    {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
  }

  @Override
  public void onRetrieveBusinessObjects()
      throws LifeCycle.BusinessObjectUnavailableException
  {
  }

  @Override
  public void onFulfillDisplayObjects()
  {
  }

  @Override
  public void onSynchronizeDisplayObjects()
  {
  }

  /**
   * @return the toolbar of the screen, or {@code null} when its layout has none
   */
  public Toolbar getToolbar()
  {
    return (Toolbar) findViewById(R.id.toolbar);
  }

  public void updateTitle(@StringRes int titleIdentifier)
  {
    ((TextView) getToolbar().findViewById(R.id.title)).setText(titleIdentifier);
  }

}
