package com.pelsazo.plusbellelavie.app;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Abstract with static members only, so it cannot be instantiated: the user's spoiler alert choice is kept in the default shared
 * preferences.
 */
public abstract class SpoilerPreferences
{

  private static final String DO_NOT_DISPLAY_SPOILER_ALERT_PREFERENCE_KEY = "doNotDisplaySpoilerAlertPreferenceKey";

  public static boolean isSpoilerAlertDisplayable(Context context)
  {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DO_NOT_DISPLAY_SPOILER_ALERT_PREFERENCE_KEY, false) == false;
  }

  public static void doNotDisplaySpoilerAlert(Context context)
  {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(DO_NOT_DISPLAY_SPOILER_ALERT_PREFERENCE_KEY, true).apply();
  }

}
