/*
 * Shows the settings screen: the annotation sets up layout, toolbar, up arrow and title, and
 * onCreate adds a SettingsFragment by hand, as no fragment class is declared.
 */
package com.pelsazo.plusbellelavie;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.fragment.SettingsFragment;

@ActivityAnnotations.ActivityAnnotation(contentViewIdentifier = R.layout.appbar_scrolling_activity, toolbarIdentifier = R.id.toolbar, actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp, actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle)
public final class SettingsActivity
    extends PBLVActivity
{

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    final FragmentManager fragmentManager = getSupportFragmentManager();
    final FragmentTransaction transaction = fragmentManager.beginTransaction();
    final SettingsFragment fragment = new SettingsFragment();
    // Replace rather than add, so on recreation the new fragment takes the place of any restored
    // one instead of stacking on top of it.
    transaction.replace(R.id.fragmentContainer, fragment);
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.commitAllowingStateLoss();
  }
}
