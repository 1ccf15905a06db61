// Stand-in for the droid4me framework's ActivityAggregate (com.smartnsoft.droid4me.ext.app), written from the app's callers.
package com.smartnsoft.droid4me.ext.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.smartnsoft.droid4me.app.SmartApplication;
import com.smartnsoft.droid4me.app.Smartable;

/**
 * What an activity gets from its {@link ActivityAnnotations.ActivityAnnotation}: content view, toolbar, action bar and fragment.
 */
public abstract class ActivityAggregate<App extends SmartApplication>
{

  protected final Activity activity;

  protected final Smartable<?> smartable;

  protected final ActivityAnnotations.ActivityAnnotation annotation;

  private Fragment openedFragment;

  public ActivityAggregate(Activity activity, Smartable<?> smartable, ActivityAnnotations.ActivityAnnotation annotation)
  {
    this.activity = activity;
    this.smartable = smartable;
    this.annotation = annotation;
  }

  public abstract App getApplication();

  protected abstract Object getActionBar(Activity activity);

  public ActivityAnnotations.ActivityAnnotation getActivityAnnotation()
  {
    return annotation;
  }

  /**
   * Applies the annotation; the annotation's fragment is added unless the container already holds one (re-creation).
   */
  public void onCreate()
  {
    if (annotation == null)
    {
      return;
    }
    if (annotation.canRotate() == false)
    {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    if (annotation.contentViewIdentifier() != -1)
    {
      activity.setContentView(annotation.contentViewIdentifier());
    }
    if (annotation.toolbarIdentifier() != -1 && activity instanceof AppCompatActivity)
    {
      ((AppCompatActivity) activity).setSupportActionBar((Toolbar) activity.findViewById(annotation.toolbarIdentifier()));
      final Object actionBar = getActionBar(activity);
      if (actionBar instanceof ActionBar)
      {
        ((ActionBar) actionBar).setDisplayHomeAsUpEnabled(annotation.actionBarUpBehavior() == ActivityAnnotations.ActionBarBehavior.ShowAsUp);
        ((ActionBar) actionBar).setDisplayShowTitleEnabled(annotation.actionBarTitleBehavior() == ActivityAnnotations.ActionBarTitleBehavior.UseTitle);
      }
    }
    if (annotation.fragmentClass() != Void.class && getOpenedFragment() == null)
    {
      final Bundle extras = activity.getIntent().getExtras();
      addFragment(instantiate(annotation.fragmentClass(), extras == null ? new Bundle() : extras), null, false);
    }
  }

  public Fragment getOpenedFragment()
  {
    if (openedFragment == null && annotation != null && activity instanceof FragmentActivity)
    {
      openedFragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(annotation.fragmentContainerIdentifier());
    }
    return openedFragment;
  }

  public void replaceFragment(Class<? extends Fragment> fragmentClass)
  {
    replaceFragment(fragmentClass, null, new Bundle());
  }

  public void replaceFragment(Class<? extends Fragment> fragmentClass, String fragmentTag, Bundle arguments)
  {
    addFragment(instantiate(fragmentClass, arguments), fragmentTag, true);
  }

  private Fragment instantiate(Class<?> fragmentClass, Bundle arguments)
  {
    try
    {
      final Fragment fragment = (Fragment) fragmentClass.newInstance();
      fragment.setArguments(arguments);
      return fragment;
    }
    catch (Exception exception)
    {
      throw new IllegalStateException("Cannot instantiate the fragment " + fragmentClass.getName(), exception);
    }
  }

  private void addFragment(Fragment fragment, String fragmentTag, boolean allowStateLoss)
  {
    final android.support.v4.app.FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(annotation.fragmentContainerIdentifier(), fragment, fragmentTag);
    if (allowStateLoss)
    {
      transaction.commitAllowingStateLoss();
    }
    else
    {
      transaction.commit();
    }
    openedFragment = fragment;
  }

}
