/*
 * Robolectric tests that launch the app through its launcher intent to the main activity, then
 * drive its bottom navigation, dialogs and local broadcasts. Before each test, the local server is
 * running, the local broadcast manager is reset and a fresh activity comes from AppStart.launch.
 * select and rate wrap the two gestures the tests repeat. addMailApplication registers a mail
 * handler so that send intents can resolve. The analytics test reads the requests that the local
 * server recorded.
 */
package com.pelsazo.plusbellelavie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.widget.RatingBar;

import com.pelsazo.plusbellelavie.fragment.RatingManager;
import com.pelsazo.plusbellelavie.widget.SpoilerAlertDialog;
import com.pelsazo.plusbellelavie.widget.dialog.RatingDialog;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Isolation;

/**
 * What the main screen offers beyond its tabs: the spoiler alert, the rating popup, the community actions and the analytics hits.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExtrasTest
{

  /**
   * launch sets this anew before each test, so no test sees a screen left by another.
   */
  private MainActivity activity;

  @Before
  public void launch()
      throws Exception
  {
    standin.StandInServer.ensureStarted();
    // The in-process broadcast bus outlives the activities of earlier tests, and their listeners with it
    Isolation.forgetLocalBroadcastManager();
    // The launcher intent goes through the splash screen, and launch follows it until the main
    // activity has settled on its first tab.
    activity = (MainActivity) AppStart.launch(AppStart.launcherIntent());
  }

  @Test
  public void theSpoilerAlertShowsOnMarkedScreensUntilTheUserChoosesNotToSeeItAgain()
      throws Exception
  {
    // The spoiler alert is already showing once the activity settles on the home tab.
    final Dialog onHome = ShadowDialog.getLatestDialog();
    assertTrue(onHome instanceof SpoilerAlertDialog && onHome.isShowing());
    // This button closes the alert without opting out. The community tab then shows no new dialog,
    // since the latest one is still the home alert.
    onHome.findViewById(R.id.actionButton).performClick();
    select(R.id.menu_community);
    assertEquals(onHome, ShadowDialog.getLatestDialog());

    select(R.id.menu_videos);
    final Dialog onVideos = ShadowDialog.getLatestDialog();
    // The videos tab shows a new alert, so closing the first one did not hide the alert for good.
    assertNotSame(onHome, onVideos);
    assertTrue(onVideos.isShowing());
    // This button closes the alert and keeps it from coming back: the home tab shows no new dialog
    // afterwards.
    onVideos.findViewById(R.id.doNotDisplay).performClick();
    assertFalse(onVideos.isShowing());
    select(R.id.menu_home);
    assertEquals(onVideos, ShadowDialog.getLatestDialog());
  }

  @Test
  public void backFromAnArticleAnEligibleUserRatesAndIsSentToTheStoreOrToTheContactMail()
      throws Exception
  {
    // An active user of an older version, last asked 3 months ago
    final int today = Days.daysBetween(new DateTime(2017, 11, 1, 0, 0), DateTime.now()).getDays();
    // The set holds day numbers as strings, counted from the same fixed start as today, so today -
    // 1 to today - 3 are the three previous days.
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putLong("lastPopupDisplayTimestampPreferenceKey", DateTime.now().minusMonths(3).getMillis())
        .putLong("versionCodePreferenceKey", 31)
        .putStringSet(RatingManager.LIST_DATES_TO_STRING_PREFERENCE_KEY, new HashSet<>(Arrays.asList("" + (today - 1), "" + (today - 2), "" + (today - 3))))
        .apply();
    // RatingManager keeps a static instance; clearing it through reflection stops getInstance from
    // handing back a manager left by an earlier test, before these preferences were written.
    final Field instance = RatingManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    RatingManager.getInstance(activity).updateUserActivity();

    // Coming back to the main activity with this request code brings up the rating dialog that
    // rate() then answers.
    activity.onActivityResult(5000, 0, null);
    // Four stars lead to the dialog with the store button, whose click opens the app's store page.
    rate(4).findViewById(R.id.storeAccessButton).performClick();
    assertEquals("https://play.google.com/store/apps/details?id=com.pelsazo.plusbellelavie", shadowOf(activity).getNextStartedActivity().getDataString());

    // Without a mail application the send button only closes the dialog
    shadowOf(activity.getApplication()).checkActivities(true);
    // The previous dialog was closed by its button, so each attempt shows a new rating dialog
    // directly.
    new RatingDialog(activity).showDialog();
    // With activity checks on and no handler for the mail intent, the send button starts nothing.
    rate(3).findViewById(R.id.sendActionButton).performClick();
    assertNull(shadowOf(activity).getNextStartedActivity());
    // Once a handler for message/rfc822 send intents exists, the same gesture starts a send intent
    // addressed to the app's contact address.
    addMailApplication();
    new RatingDialog(activity).showDialog();
    rate(3).findViewById(R.id.sendActionButton).performClick();
    final Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals(activity.getString(R.string.emailPBLVAdress), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
  }

  @Test
  public void theCommunityButtonsOpenTheirLinksTheQuizTheMailAndTheGame()
      throws Exception
  {
    select(R.id.menu_community);
    final int[] buttons = { R.id.facebook, R.id.twitter, R.id.instagram, R.id.dailymotion };
    final int[] links = { R.string.facebookLink, R.string.twitterLink, R.string.instagramLink, R.string.dailymotionLink };
    // The two arrays are parallel: the button at each index must open the link string at the same
    // index.
    for (int index = 0; index < buttons.length; index++)
    {
      activity.findViewById(buttons[index]).performClick();
      // The click's work is posted to the main looper, so it runs before the started activity is
      // read.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(activity.getString(links[index]), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // A mail application can send the contact mail
    addMailApplication();
    // The take-part action opens its url directly, the quiz and game pass theirs to an in-app page
    // through pageUrlExtra, and the contact mail's text includes the device model.
    assertEquals(activity.getString(R.string.takePartUrl), action("takePartAction").getDataString());
    assertEquals(activity.getString(R.string.quizzUrl), action("quizzAction").getStringExtra("pageUrlExtra"));
    assertTrue(action("contactAction").getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));
    assertEquals(activity.getString(R.string.gameUrl), action("gameAction").getStringExtra("pageUrlExtra"));
  }

  @Test
  public void screenViewsAndGesturesReachTheCollectorOneHitEach()
      throws Exception
  {
    // Forgetting earlier hits leaves only this test's requests in the list.
    standin.StandInServer.clearHits();
    select(R.id.menu_community);
    activity.findViewById(R.id.facebook).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The list holds one screen hit for the community tab, then one exit hit for the first social
    // button, in that order. In p, %3A%3A is the URL encoding of two colons.
    final List<String> expected = Arrays.asList("GET /hit.xiti?s=0&s2=1&p=communaute%3A%3Aaccueil-communaute&type=screen",
        "GET /hit.xiti?s=0&s2=1&p=rejoindre-la-communaute%3A%3Afacebook&type=exit");
    // Hits arrive in the background, so the test waits up to 50 times 100 ms, five seconds in all,
    // for the expected count.
    for (int wait = 0; wait < 50 && standin.StandInServer.hits("/hit.xiti").size() < expected.size(); wait++)
    {
      Thread.sleep(100);
    }
    // Comparing the whole list checks that each hit arrived and that none was sent twice.
    assertEquals(expected, standin.StandInServer.hits("/hit.xiti"));
  }

  private void addMailApplication()
      throws IntentFilter.MalformedMimeTypeException
  {
    // The component only needs a send filter; its names are not used anywhere else.
    final ComponentName mail = new ComponentName("org.mail", "org.mail.Compose");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
    final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    // Without the default category, the filter would not match an implicit startActivity.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("message/rfc822");
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
  }

  private void select(int itemIdentifier)
      throws Exception
  {
    ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(itemIdentifier);
    // settle runs the main looper until the newly selected tab has loaded and its texts stay the
    // same.
    AppStart.settle(activity);
  }

  /**
   * Gives the rating dialog on screen these stars.
   *
   * @return the dialog that follows it
   */
  private Dialog rate(int stars)
  {
    // Setting the stars closes this dialog and opens the next one, which becomes the latest.
    final Dialog rating = ShadowDialog.getLatestDialog();
    ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(stars);
    assertFalse(rating.isShowing());
    return ShadowDialog.getLatestDialog();
  }

  /**
   * Sends the community action as its button does.
   *
   * @return the activity that it started
   */
  private Intent action(String action)
  {
    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action));
    // Local broadcasts are delivered on the main looper, which must run before the started
    // activity can be read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(activity).getNextStartedActivity();
  }

}
