// Stand-in for the droid4me framework's FragmentAggregate (com.smartnsoft.droid4me.ext.app), written from the app's callers.
package com.smartnsoft.droid4me.ext.app;

import android.app.Activity;
import android.support.v7.app.ActionBar;

import com.smartnsoft.droid4me.app.SmartApplication;

/**
 * What a fragment gets from its {@link ActivityAnnotations.FragmentAnnotation}: layout, title and home-as-back.
 */
public abstract class FragmentAggregate<App extends SmartApplication, Act extends Activity>
{

  /**
   * A fragment which may consume the back key.
   */
  public interface OnBackPressedListener
  {

    /**
     * @return {@code true} when the back key has been consumed
     */
    boolean onBackPressed();

  }

  protected final android.app.Fragment fragment;

  protected final android.support.v4.app.Fragment supportFragment;

  private final ActivityAnnotations.FragmentAnnotation annotation;

  public FragmentAggregate(Object smartable, ActivityAnnotations.FragmentAnnotation annotation)
  {
    this.fragment = smartable instanceof android.app.Fragment ? (android.app.Fragment) smartable : null;
    this.supportFragment = smartable instanceof android.support.v4.app.Fragment ? (android.support.v4.app.Fragment) smartable : null;
    this.annotation = annotation;
  }

  public abstract App getApplication();

  protected abstract Object getActionBar(Activity activity);

  public ActivityAnnotations.FragmentAnnotation getFragmentAnnotation()
  {
    return annotation;
  }

  /**
   * Called once the host activity's content exists: sets the action bar's title and home-as-up from the annotation.
   */
  protected void onCreateDone(Activity activity)
  {
    final Object actionBar = getActionBar(activity);
    if (annotation == null || actionBar instanceof ActionBar == false)
    {
      return;
    }
    if (annotation.fragmentTitleIdentifier() > 0)
    {
      ((ActionBar) actionBar).setTitle(annotation.fragmentTitleIdentifier());
    }
    if (annotation.homeAsBack())
    {
      ((ActionBar) actionBar).setDisplayHomeAsUpEnabled(true);
    }
  }

}
