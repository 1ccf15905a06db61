/*
 * Robolectric tests that start DeeplinkDispatcherActivity with custom-scheme links and site links,
 * then check which activities it starts and with which extras. Other tests send a
 * notification-opened broadcast and check that the app follows the push's link or falls back to
 * its splash screen. Each test first makes sure the local server from StandInServer is running.
 * The link test collects the started intents through started(), and the push test reuses
 * AppStart.launch to follow the resulting intent to its screen.
 */
package com.pelsazo.plusbellelavie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.pelsazo.plusbellelavie.fragment.CommunityFragment;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deep links and app links, and push notifications that carry one.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkDispatcherActivityTest
{

  private static final String SITE = "https://www.soap-series.example/";

  private Application application;

  @Before
  public void setUp()
  {
    standin.StandInServer.ensureStarted();
    application = RuntimeEnvironment.getApplication();
  }

  @Test
  public void eachLinkFormOpensItsScreenAndTab()
  {
    // Each row pairs a link with the activities it should start, oldest first, each followed by
    // its extras' values in key order. The last four rows show the fallback: a zero id, a slug
    // without an id, the bare site and an unknown host all open the main screen alone.
    final String[][] links = {
        { "pblv://home", "[MainActivity]" },
        { SITE + "home", "[MainActivity]" },
        { "pblv://news", "[MainActivity News]" },
        { SITE + "videos", "[MainActivity Videos]" },
        { SITE + "community", "[MainActivity Community]" },
        { "pblv://article/1001", "[MainActivity, ArticleActivity 1001]" },
        { SITE + "news/1002-le-mistral-en-fete", "[MainActivity, ArticleActivity 1002]" },
        { SITE + "videos/bonus", "[MainActivity, VideosCategoriesActivity Bonus france-3_plus-belle-la-vie_bonus videos-categories]" },
        { "pblv://internal_browser/" + SITE + "quiz", "[MainActivity, WebViewActivity " + SITE + "quiz]" },
        { SITE + "news/0-x", "[MainActivity]" },
        { SITE + "news/le-mistral-en-fete", "[MainActivity]" },
        { SITE, "[MainActivity]" },
        { "pblv://unknown", "[MainActivity]" } };
    for (String[] link : links)
    {
      // setup runs the activity through create, start and resume, so the dispatcher has already
      // started its activities before started() drains them.
      Robolectric.buildActivity(DeeplinkDispatcherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]))).setup();
      // The link is the assertion message, so a failure names its row.
      assertEquals(link[0], link[1], started().toString());
    }
  }

  @Test
  public void anOpenedPushWithADeepLinkLeadsToItsScreenAndOneWithoutOpensTheApp()
      throws Exception
  {
    open("{\"^d\":\"" + SITE + "community\"}");
    final Intent view = shadowOf(application).getNextStartedActivity();
    // The opened push must start exactly one activity.
    assertNull(shadowOf(application).getNextStartedActivity());
    assertEquals(application.getPackageName(), view.getPackage());
    // The push's link is resolved through the manifest, as a tap would be, and then followed until
    // the main screen settles.
    final MainActivity activity = (MainActivity) AppStart.launch(AppStart.linkIntent(view.getDataString()));
    assertEquals(CommunityFragment.class, activity.getAggregate().getOpenedFragment().getClass());

    // An empty actions object carries no link, so the app opens at its splash screen.
    open("{}");
    assertEquals(PBLVSplashscreenActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Opens a notification whose push carries these actions.
   */
  private void open(String actions)
  {
    final Bundle push = new Bundle();
    push.putString(PushMessage.EXTRA_ACTIONS, actions);
    application.sendBroadcast(new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED).addCategory(application.getPackageName())
        .putExtra(AirshipReceiver.EXTRA_PUSH_MESSAGE, push));
    // The broadcast is delivered on the main looper, which must run before the started activity
    // can be read.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * @return the activities started since the last call, oldest first, each as its name and the values of its extras
   */
  private List<String> started()
  {
    final List<String> started = new ArrayList<>();
    for (Intent intent = shadowOf(application).getNextStartedActivity(); intent != null; intent = shadowOf(application).getNextStartedActivity())
    {
      // For a class in the app's own package, the short name starts with a dot, and removing dots
      // leaves the bare name: ".MainActivity" becomes "MainActivity".
      final StringBuilder text = new StringBuilder(intent.getComponent().getShortClassName().replace(".", ""));
      // The TreeSet sorts the keys, so the extras' values always appear in the same order; an
      // intent without extras adds nothing.
      for (String key : new TreeSet<>(intent.getExtras() == null ? new TreeSet<String>() : intent.getExtras().keySet()))
      {
        text.append(' ').append(intent.getExtras().get(key));
      }
      // getNextStartedActivity returns the latest intent first, so inserting each one at the front
      // puts the list back in start order.
      started.add(0, text.toString());
    }
    return started;
  }

}
