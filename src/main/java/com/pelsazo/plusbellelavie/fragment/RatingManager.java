/*
 * Decides whether the rating popup may be shown, keeping all its lasting state in the default
 * SharedPreferences. A process-wide singleton: updateUserActivity records today's day number in a
 * rolling seven-day window and marks the user active once at least four distinct days are stored.
 * canDisplayPopup then requires that flag, two months since the last popup, fourteen days since
 * the last stored crash time and a version differing from the stored one, and stores the display
 * time when all hold. Current time comes from TimeKeeper throughout.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelsazo.plusbellelavie.BuildConfig;
import com.pelsazo.plusbellelavie.ws.PBLVServices;
import com.pelsazo.plusbellelavie.ws.TimeKeeper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;

public final class RatingManager
{

  private static final String LAST_APP_OPENING_TIMESTAMP_PREFERENCE_KEY = "lastAppOpennngTimestampPreferenceKey";

  private static final String VERSION_CODE_PREFERENCE_KEY = "versionCodePreferenceKey";

  public static final String LIST_DATES_TO_STRING_PREFERENCE_KEY = "listDatesToStringPreferenceKey";

  private static final String LAST_POPUP_DISPLAY_TIMESTAMP_PREFERENCE_KEY = "lastPopupDisplayTimestampPreferenceKey";

  /**
   * The crash keys are public so other code can write them; this class reads only the milliseconds
   * key.
   */
  public static final String LAST_CRASH_DATE_TIMESTAMP_PREFERENCE_KEY = "lastCrashDatePreferenceKey";

  public static final String LAST_CRASH_DATE_IN_MILLISECONDS_PREFERENCE_KEY = "lastCrashDateInMillisecondsPreferenceKey";

  private final Context context;

  /**
   * volatile so the double-checked creation in getInstance publishes a fully built object; the
   * lock taken is PBLVServices.class, not this class.
   */
  private static volatile RatingManager instance;

  /**
   * Held in memory only, so it starts false in each process until updateUserActivity runs.
   */
  private boolean isUserActive;

  /**
   * The context given on the first call is kept for the life of the process; contexts passed later
   * are ignored.
   */
  public static RatingManager getInstance(final Context context)
  {
    if (instance == null)
    {
      synchronized (PBLVServices.class)
      {
        if (instance == null)
        {
          instance = new RatingManager(context);
        }
      }
    }
    return instance;
  }

  private RatingManager(final Context context)
  {
    this.context = context;
  }

  public boolean canDisplayPopup()
  {
    // All four conditions must hold. && short-circuits, so isSameVersion (which writes) only runs
    // once the three other checks pass, that is when the popup is shown. isUserActive stays false
    // until updateUserActivity has run in this process. On success the display time is stored.
    if (isLastDisplayOver2Month() && isUserActive && isLastCrashOver14Days() && !isSameVersion())
    {
      PreferenceManager.getDefaultSharedPreferences(context)
          .edit()
          .putLong(LAST_POPUP_DISPLAY_TIMESTAMP_PREFERENCE_KEY, TimeKeeper.getInstance().getNow().getTime())
          .apply();
      return true;
    }
    return false;
  }

  public void updateUserActivity()
  {
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    // A day count since 2017-11-01; for example 2017-11-11 gives 10.
    final long today = Days.daysBetween(new DateTime(2017, 11, 1, 0, 0), new DateTime(TimeKeeper.getInstance().getNow().getTime())).getDays();

    // Days strictly before this bound are dropped, so day numbers from today minus 7 to today
    // stay, at most eight; with today at 10, days 3 to 10 are kept.
    final long sevenDaysBefore = today - 7;

    // Copied into a new set before editing, since the set returned by getStringSet must not be
    // modified.
    final Set<String> openingDays = new HashSet<>(sharedPreferences.getStringSet(LIST_DATES_TO_STRING_PREFERENCE_KEY, new HashSet<>()));

    final Iterator<String> iterator = openingDays.iterator();
    while (iterator.hasNext())
    {
      final String openingDay = iterator.next();
      // Each entry is parsed back to a number; a non-numeric entry would make Long.valueOf throw
      // NumberFormatException.
      final long day = Long.valueOf(openingDay);
      if (day < sevenDaysBefore)
      {
        iterator.remove();
      }
    }

    // The set ignores a second add of the same day, so opening several times in one day counts
    // once.
    openingDays.add(String.valueOf(today));

    sharedPreferences.edit().remove(LIST_DATES_TO_STRING_PREFERENCE_KEY).apply();
    sharedPreferences.edit().putStringSet(LIST_DATES_TO_STRING_PREFERENCE_KEY, openingDays).apply();

    // Example: stored days 3, 5 and 8 with today 10 give four entries, so the user counts as
    // active; days 9 and 10 alone give two, so not.
    isUserActive = (openingDays.size() >= 4);
  }

  private boolean isLastDisplayOver2Month()
  {
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    final long lastDateOfDisplay = sharedPreferences.getLong(LAST_POPUP_DISPLAY_TIMESTAMP_PREFERENCE_KEY, 0);
    // The default 0, a popup never shown, counts as over two months. Months are counted between
    // midnights.
    return (lastDateOfDisplay == 0 || (Months.monthsBetween(new DateMidnight(lastDateOfDisplay), new DateMidnight(TimeKeeper.getInstance().getNow().getTime())).getMonths() >= 2));
  }

  private boolean isSameVersion()
  {
    final long currentVersionCode = BuildConfig.VERSION_CODE;
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    final long versionCode = sharedPreferences.getLong(VERSION_CODE_PREFERENCE_KEY, 0);
    // A stored 0, a version never asked, counts as another version. A differing code is
    // overwritten with the current one and reports false once; later calls report true.
    if (versionCode != currentVersionCode)
    {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(VERSION_CODE_PREFERENCE_KEY, currentVersionCode).apply();
      return false;
    }
    return true;
  }

  /**
   * True only when exactly one whole day lies between the stored last opening and now; nothing in
   * this class writes that key, so the default 0 gives a span of many years and false.
   */
  private boolean isAppOpenedEveryDays()
  {
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    final long lastAppOpeningDate = sharedPreferences.getLong(LAST_APP_OPENING_TIMESTAMP_PREFERENCE_KEY, 0);
    final long todayTimestamp = TimeKeeper.getInstance().getNow().getTime();
    if (Days.daysBetween(new DateTime(lastAppOpeningDate), new DateTime(todayTimestamp)).getDays() == 1)
    {
      return true;
    }
    return false;
  }

  private boolean isLastCrashOver14Days()
  {
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    final long lastCrashDate = sharedPreferences.getLong(LAST_CRASH_DATE_IN_MILLISECONDS_PREFERENCE_KEY, 0);
    final long todayTimestamp = TimeKeeper.getInstance().getNow().getTime();
    // With no crash stored the default 0 gives a span of many years, so true; a crash exactly 14
    // whole days ago also passes.
    if (Days.daysBetween(new DateTime(lastCrashDate), new DateTime(todayTimestamp)).getDays() >= 14)
    {
      return true;
    }
    return false;
  }

}
