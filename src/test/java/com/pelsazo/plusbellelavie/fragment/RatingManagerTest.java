package com.pelsazo.plusbellelavie.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelsazo.plusbellelavie.ws.TimeKeeper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rating popup's rules, from the preferences that the app keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest
{

  private static final long DAY = 24 * 3600 * 1000L;

  private SharedPreferences preferences;

  private RatingManager ratingManager;

  @Before
  public void setUp()
      throws Exception
  {
    standin.StandInServer.ensureStarted();
    // The manager is a process-wide singleton: a fresh one reads this test's preferences
    final Field instance = RatingManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    ratingManager = RatingManager.getInstance(RuntimeEnvironment.getApplication());
  }

  @Test
  public void anActiveUserOfAnOlderVersionLastAskedMonthsAgoIsAskedOnce()
  {
    eligible().apply();
    ratingManager.updateUserActivity();
    assertTrue(ratingManager.canDisplayPopup());
    assertFalse(ratingManager.canDisplayPopup());
  }

  @Test
  public void eachRuleAloneKeepsThePopupHidden()
  {
    final long now = TimeKeeper.getInstance().getNowInMillis();
    // A popup shown a month ago, the same version, a crash 10 days ago, and 3 opening days in the last week
    assertHidden(eligible().putLong("lastPopupDisplayTimestampPreferenceKey", now - 31 * DAY));
    assertHidden(eligible().putLong("versionCodePreferenceKey", 32));
    assertHidden(eligible().putLong(RatingManager.LAST_CRASH_DATE_IN_MILLISECONDS_PREFERENCE_KEY, now - 10 * DAY));
    assertHidden(eligible().putStringSet(RatingManager.LIST_DATES_TO_STRING_PREFERENCE_KEY, days(8, 2, 3)));
  }

  @Test
  public void aFreshInstallIsAskedOnceItsUserIsActive()
  {
    // Nothing stored but the opening days: 2 other days of the last week, then 3
    preferences.edit().clear().putStringSet(RatingManager.LIST_DATES_TO_STRING_PREFERENCE_KEY, days(1, 2)).apply();
    ratingManager.updateUserActivity();
    assertFalse(ratingManager.canDisplayPopup());
    preferences.edit().putStringSet(RatingManager.LIST_DATES_TO_STRING_PREFERENCE_KEY, days(1, 2, 3)).apply();
    ratingManager.updateUserActivity();
    assertTrue(ratingManager.canDisplayPopup());
    assertFalse(ratingManager.canDisplayPopup());
  }

  private void assertHidden(SharedPreferences.Editor editor)
  {
    editor.apply();
    ratingManager.updateUserActivity();
    assertFalse(ratingManager.canDisplayPopup());
  }

  /**
   * @return the preferences of a user who may be asked: opened on 3 other days of the last week, no crash, version 31, last asked 3
   * months ago
   */
  private SharedPreferences.Editor eligible()
  {
    return preferences.edit().clear()
        .putLong("lastPopupDisplayTimestampPreferenceKey", TimeKeeper.getInstance().getNowInMillis() - 92 * DAY)
        .putLong("versionCodePreferenceKey", 31)
        .putStringSet(RatingManager.LIST_DATES_TO_STRING_PREFERENCE_KEY, days(1, 2, 3));
  }

  /**
   * @return the day numbers that the app stores for these days before today
   */
  private static HashSet<String> days(Integer... daysAgo)
  {
    final int today = Days.daysBetween(new DateTime(2017, 11, 1, 0, 0), new DateTime(TimeKeeper.getInstance().getNowInMillis())).getDays();
    final HashSet<String> days = new HashSet<>();
    for (int dayAgo : Arrays.asList(daysAgo))
    {
      days.add(String.valueOf(today - dayAgo));
    }
    return days;
  }

}
