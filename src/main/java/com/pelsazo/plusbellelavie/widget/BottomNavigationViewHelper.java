package com.pelsazo.plusbellelavie.widget;

import android.annotation.SuppressLint;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import com.smartnsoft.droid4me.log.AndroidLogger;

/**
 * An helper class that can be used to disable the shift mode of a {@link BottomNavigationView} bottom navigation menu.
 */
public final class BottomNavigationViewHelper
{

  /**
   * The logger of this class.
   */
  private final static AndroidLogger log = new AndroidLogger(BottomNavigationViewHelper.class);

  /**
   * Disables the shift mode through reflection on the menu view and its items.
   *
   * @param navigationView the {@link BottomNavigationView} on which the shift mode should be disabled
   */
  @SuppressLint("RestrictedApi")
  public static void disableShiftMode(BottomNavigationView navigationView)
  {
    try
    {
      // Expects the menu view as the first child; anything else fails the cast and is caught
      // below.
      final BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
      // Labelled items never shift, also when the menu view updates its items later.
      menuView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
      for (int i = 0; i < menuView.getChildCount(); i++)
      {
        final BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
        //noinspection RestrictedApi
        item.setShifting(false);
        // set once again checked value, so view will be updated
        item.setChecked(item.getItemData().isChecked());
      }
    }
    catch (Exception exception)
    {
      // Failures are only logged, so the view keeps its default shifting behaviour.
      if (log.isWarnEnabled())
      {
        log.warn("Cannot disable the shitf mode of the bottom navigation view", exception);
      }
    }
  }

}
