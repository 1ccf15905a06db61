/*
 * Drives MainActivity under Robolectric against StandInServer and checks that Home, the tabs and
 * the cards show the served data, and that taps start the expected activities with the expected
 * extras. Each test gets a fresh activity from launch, which first makes sure the server is
 * running. Tests that count requests clear the server's hits just before they act. Helpers find
 * views by exact text with a depth-first walk of the view tree, and scroll the Home list until a
 * text appears. They settle or idle the main looper after each action, so posted work and loads
 * are done before the assertions. setConnected swaps the shadow ConnectivityManager's network and
 * broadcasts the connectivity action, so the app reacts as it would to a real change.
 */
package com.pelsazo.plusbellelavie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Isolation;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{

  /**
   * Set anew before each test by launch; every helper reads its views from this activity.
   */
  private MainActivity activity;

  @Before
  public void launch()
      throws Exception
  {
    // The server must be up before the activity starts, because launching loads Home at once.
    standin.StandInServer.ensureStarted();
    // The cast holds only while the launcher intent resolves to MainActivity.
    activity = (MainActivity) AppStart.launch(AppStart.launcherIntent());
  }

  @After
  public void unbindTheBroadcastManager()
      throws ReflectiveOperationException
  {
    // The support library's local broadcast manager would hand this test's application to the next tests' receivers
    Isolation.forgetLocalBroadcastManager();
  }

  @Test
  public void theLauncherOpensHomeFilledFromTheData()
  {
    // Texts come in depth-first order of the view tree, so their indexes follow the layout order
    // on screen.
    final List<String> texts = texts();
    // The title, then the on-top section whose first item is the headline's first in its order
    assertEquals(texts.toString(), Arrays.asList(activity.getString(R.string.home), activity.getString(R.string.homeOnTopVideos)), texts.subList(0, 2));
    // Index 2, between the section title and the first item, is left unchecked.
    assertEquals(texts.toString(), "Samia prend une décision", texts.get(3));
  }

  @Test
  public void pullToRefreshReloadsHomeFromTheNetwork()
      throws Exception
  {
    // Clearing first makes the count of 1 below mean that the refresh itself made exactly one Home
    // request, with the launch's requests left out.
    standin.StandInServer.clearHits();
    ((SwipeRefreshLayout.OnRefreshListener) activity.getAggregate().getOpenedFragment()).onRefresh();
    AppStart.settle(activity);
    assertEquals(1, standin.StandInServer.hits("/standard/publish/taxonomies/pblv-home").size());
    assertTrue(newsAskedByType());
    assertTrue(texts().toString(), texts().contains("Samia prend une décision"));
  }

  @Test
  public void theVideosAndCommunityTabsShowTheirLists()
      throws Exception
  {
    // Selecting the tab through the bottom navigation then settling lets the tab's fragment load
    // its list before its texts are read.
    select(R.id.menu_videos);
    assertTrue(texts().toString(), texts().containsAll(Arrays.asList(activity.getString(R.string.videos), "Indiscrétions", "Les indiscrétions de Thomas")));
    select(R.id.menu_community);
    assertTrue(texts().toString(), texts().containsAll(Arrays.asList(activity.getString(R.string.community), activity.getString(R.string.communityFanPageTitle))));
  }

  @Test
  public void aCardTapOpensItsArticle()
  {
    click("Samia prend une décision");
    // The card starts the article for a result, so the intent is taken from the for-result queue,
    // together with its request code.
    final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(ArticleActivity.class.getName(), started.intent.getComponent().getClassName());
    assertEquals(1001, started.intent.getIntExtra("contentIdExtra", 0));
    assertEquals(5000, started.requestCode);
  }

  @Test
  public void aCategoryHeaderOpensItsVideos()
      throws Exception
  {
    // row scrolls the Home list until the header is bound, then clicks the whole row rather than
    // its text.
    row("Indiscrétions").performClick();
    // The start may be posted, so the looper is idled before the started intent is read.
    shadowOf(Looper.getMainLooper()).idle();
    final Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(VideosCategoriesActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("Indiscrétions", started.getStringExtra("pageTitleExtra"));
    assertEquals("france-3_plus-belle-la-vie_indiscretions", started.getStringExtra("urlExtra"));
  }

  @Test
  public void thePunchlineOpensThePlayerWithItsVideo()
      throws Exception
  {
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    // The punchlines row is the adapter position just after the row that holds the punchline
    // section title.
    final int punchlinesPosition = list.getChildAdapterPosition(row(activity.getString(R.string.homePunchline))) + 1;
    list.scrollToPosition(punchlinesPosition);
    // findViewHolderForAdapterPosition returns null for positions not laid out, so the scroll must
    // settle first.
    AppStart.settle(activity);
    // The first page of the punchlines row is the first punchline of the headline
    clickable(list.findViewHolderForAdapterPosition(punchlinesPosition).itemView).performClick();
    final Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("c5a1b2d4-0000-4000-8000-000000003001", started.getStringExtra("siIdExtra"));
  }

  /**
   * The News tab is loaded by this test only, so nothing of it is cached when the connectivity is lost.
   */
  @Test
  public void withoutConnectivityTheNewsTabShowsTheErrorAndRetryReloadsIt()
      throws Exception
  {
    // The News tab is opened while offline, so its first load meets no network.
    setConnected(false);
    select(R.id.menu_news);
    assertTrue(activity.findViewById(R.id.errorAndRetry).isShown());
    assertEquals(activity.getString(R.string.connectivityProblem), ((TextView) activity.findViewById(R.id.errorText)).getText().toString());

    // Connectivity comes back before the retry, and hits are cleared so only the retry's requests
    // are counted.
    setConnected(true);
    standin.StandInServer.clearHits();
    activity.findViewById(R.id.retry).performClick();
    AppStart.settle(activity);
    assertTrue(newsAskedByType());
    // The error view is hidden once the retry has loaded the tab.
    assertTrue(activity.findViewById(R.id.errorAndRetry).isShown() == false);
    assertTrue(texts().toString(), texts().contains("Le Mistral en fête"));
  }

  @Test
  public void anUnknownArticleShowsTheErrorView()
      throws Exception
  {
    // No content with identifier 9999 is served, so the article screen falls back to its error
    // view.
    final android.app.Activity article = AppStart.launch(new Intent(activity, ArticleActivity.class).putExtra("contentIdExtra", 9999));
    assertTrue(article.findViewById(R.id.errorAndRetry).isShown());
    assertEquals(activity.getString(R.string.unavailableService), ((TextView) article.findViewById(R.id.errorText)).getText().toString());
  }

  /**
   * @return whether the news were asked for their articles and for their videos, rather than for their articles and all their contents
   */
  private static boolean newsAskedByType()
  {
    // The list's toString joins every recorded request, so each contains below matches across all
    // News requests.
    final String news = standin.StandInServer.hits("/standard/publish/taxonomies/france-3_plus-belle-la-vie_news").toString();
    return news.contains("filter=article") && news.contains("filter=video");
  }

  private List<String> texts()
  {
    // Reads the whole window, the toolbar and navigation included, not just the list.
    return AppStart.texts(activity.getWindow().getDecorView());
  }

  /**
   * setSelectedItemId acts like a tap on the item, with the same listener calls.
   */
  private void select(int itemIdentifier)
      throws Exception
  {
    ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(itemIdentifier);
    AppStart.settle(activity);
  }

  /**
   * @return the row of the Home list which shows the text, scrolled into view
   */
  private View row(String text)
      throws Exception
  {
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    // Scrolls one position per round until the text is shown or the end of the adapter is passed;
    // a text that never shows leaves find returning null.
    for (int position = 0; texts().contains(text) == false && position < list.getAdapter().getItemCount(); position++)
    {
      list.scrollToPosition(position);
      AppStart.settle(activity);
    }
    View row = find(list, text);
    // Climbs from the matched TextView to the list's direct child, which is the row view the list
    // binds.
    while (row.getParent() != list)
    {
      row = (View) row.getParent();
    }
    return row;
  }

  private void click(String text)
  {
    // Climbs to the nearest ancestor with a click listener, or keeps the TextView if it has one
    // itself.
    View view = find(activity.getWindow().getDecorView(), text);
    while (view.hasOnClickListeners() == false)
    {
      view = (View) view.getParent();
    }
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Depth-first search that returns the view itself when it has a click listener, otherwise its
   * first descendant that has one, or null if none does.
   */
  private static View clickable(View view)
  {
    for (int index = 0; view.hasOnClickListeners() == false && view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++)
    {
      final View found = clickable(((ViewGroup) view).getChildAt(index));
      if (found != null)
      {
        return found;
      }
    }
    return view.hasOnClickListeners() ? view : null;
  }

  /**
   * Pre-order depth-first search for the first TextView whose text equals the given one exactly;
   * returns null when none matches.
   */
  private static View find(View view, String text)
  {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
    {
      return view;
    }
    for (int index = 0; view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++)
    {
      final View found = find(((ViewGroup) view).getChildAt(index), text);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  private void setConnected(boolean connected)
  {
    // valueOf with the state's name works because CONNECTED and DISCONNECTED exist in both
    // NetworkInfo.State and NetworkInfo.DetailedState.
    final NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
    shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class))
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    // The broadcast makes the app's connectivity receivers run, and idling delivers it before the
    // next step.
    activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
  }

}
