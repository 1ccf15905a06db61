/*
 * Opens the app's secondary screens under Robolectric against StandInServer and checks what they
 * show and what they start: the article screen, the video lists, search, and the web page screens.
 * Each screen is launched through AppStart and settled before reading, and the server's recorded
 * hits show which requests a step made. Search runs off the main thread, so searched polls until
 * the hit count and the shown texts are both reached. The helpers read texts from the window or
 * only from the list, and header reports the visibility of the four article header views in a
 * fixed order. After each test the local broadcast manager is forgotten, so screens don't receive
 * another test's broadcasts.
 */
package com.pelsazo.plusbellelavie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelsazo.plusbellelavie.bo.Content;

import standin.Isolation;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{

  /**
   * The server's base address from ensureStarted, used to build the web page addresses served in
   * the last test.
   */
  private String base;

  @Before
  public void startServer()
  {
    base = standin.StandInServer.ensureStarted();
  }

  /**
   * The local broadcast manager would hand this test's screens the next tests' broadcasts.
   */
  @After
  public void unbindBroadcasts()
      throws ReflectiveOperationException
  {
    Isolation.forgetLocalBroadcastManager();
  }

  @Test
  public void theArticleScreenPicksItsFragmentAndHeaderByTheContentKind()
      throws Exception
  {
    final Activity article = article(1001);
    assertEquals("ArticleFragment", fragment(article));
    // The four values are the preview, web player, paid overlay and unavailable overlay in that
    // order; this article shows only its preview.
    assertEquals(Arrays.asList(true, false, false, false), header(article));
    final Activity paid = article(2003);
    assertEquals("ArticleFragment", fragment(paid));
    // Content 2003 adds the paid overlay over its preview.
    assertEquals(Arrays.asList(true, false, true, false), header(paid));
    final Activity dailymotion = article(1003);
    assertEquals("ArticleFragment", fragment(dailymotion));
    // Content 1003 shows the web player along with the preview.
    assertEquals(Arrays.asList(true, true, false, false), header(dailymotion));
    // Content 2001 opens the video fragment instead of the article fragment.
    assertEquals("VideoFragment", fragment(article(2001)));

    // The tap on the Dailymotion header opens its web player full screen
    dailymotion.findViewById(R.id.webPlayerView).performClick();
    AppStart.settle(dailymotion);
    final Intent started = shadowOf(dailymotion).getNextStartedActivity();
    assertEquals(WebViewPlayerActivity.class.getName(), started.getComponent().getClassName());
    // The player address is the app's player URL format filled with the video's identifier.
    assertEquals(dailymotion.getString(R.string.dailymotionPlayerUrl, "x6k2b3c"), started.getStringExtra("pageUrlExtra"));
    assertTrue(started.getBooleanExtra("needToBeFullScreen", false));
  }

  @Test
  public void anArticleShowsItsDetailAndRelatedListSharesAndOpensItsLinks()
      throws Exception
  {
    final Activity activity = article(1001);
    assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList(activity.getString(R.string.news), "Samia prend une décision")));
    // Header, detail, then the related list: its title and the two other articles, the article itself left out
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    // Five items: header, detail, the related title and the two other articles.
    assertEquals(5, list.getAdapter().getItemCount());
    // Scrolling to the last item binds the related rows, so their texts can be read.
    list.scrollToPosition(4);
    AppStart.settle(activity);
    assertTrue(texts(activity).toString(), texts(activity).containsAll(Arrays.asList(activity.getString(R.string.articleSeeOthers), "Le Mistral en fête",
        "Les coulisses du tournage en vidéo")));
    final WebView summary = (WebView) activity.findViewById(R.id.summary);
    // The summary is loaded from a string with a base URL, so the relative style.css link resolves
    // against that base.
    final String page = shadowOf(summary).getLastLoadDataWithBaseURL().data;
    assertTrue(page, page.contains("href=\"style.css\"") && page.contains("Samia doit choisir"));

    final String link = "https://www.soap-series.example/news/1002-le-mistral-en-fete";
    // true means the app handles the link itself rather than the WebView, here by starting
    // WebViewActivity with the link.
    assertTrue(shadowOf(summary).getWebViewClient().shouldOverrideUrlLoading(summary, link));
    final Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(link, opened.getStringExtra("pageUrlExtra"));

    // An activity answering ACTION_SEND with plain text is registered, so the share intent
    // resolves to an activity.
    final ComponentName sharer = new ComponentName("share.example", "share.example.Share");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(sharer);
    final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("text/plain");
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(sharer, filter);
    ((PBLVActivity) activity).getToolbar().getMenu().performIdentifierAction(0, 0);
    final Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    // The shared text is the app's share format filled with the title, the content identifier and
    // the slug.
    assertEquals(activity.getString(R.string.sharedArticleUrl, "Samia prend une décision", 1001, "samia-prend-une-decision"),
        sent.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void theLastVideosLoadTheirNextPageWhileTheCursorHasOne()
      throws Exception
  {
    final Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), VideosCategoriesActivity.class)
        .putExtra("videosCategoriesExtra", Content.ContentCategories.VideosLast));
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    assertTrue(texts(activity).contains(activity.getString(R.string.videos)));
    // 20 videos of 24 in two columns, then the "load more" row over the whole width
    assertEquals(21, list.getAdapter().getItemCount());
    final GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
    // With a span count of 12, a span of 6 puts two videos per line, and the last row spans all
    // 12.
    assertEquals(Arrays.asList(6, 12), Arrays.asList(spans.getSpanSize(0), spans.getSpanSize(20)));

    standin.StandInServer.clearHits();
    // Scrolling to the load-more row asks for the next page, and exactly one request with page=1
    // is made.
    list.scrollToPosition(20);
    AppStart.settle(activity);
    final List<String> hits = standin.StandInServer.hits("/standard/publish/taxonomies/france-3_plus-belle-la-vie/");
    assertTrue(hits.toString(), hits.size() == 1 && hits.get(0).contains("page=1"));
    // All 24 videos are now shown and the load-more row is gone, since the cursor has no page
    // left.
    assertEquals(24, list.getAdapter().getItemCount());
  }

  @Test
  public void aTagListShowsItsTitleAndVideosWithoutLoadMore()
      throws Exception
  {
    final Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), VideosCategoriesActivity.class)
        .putExtra("videosCategoriesExtra", Content.ContentCategories.VideosCategories).putExtra("pageTitleExtra", "Indiscrétions")
        .putExtra("urlExtra", "france-3_plus-belle-la-vie_indiscretions"));
    assertTrue(texts(activity).containsAll(Arrays.asList("Indiscrétions", "Les indiscrétions de Thomas", "Extrait réservé à la France")));
    // Two rows in all, with no load-more row after the videos.
    assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
  }

  @Test
  public void searchQueriesFromThreeCharactersOrOnDoneAndClears()
      throws Exception
  {
    final Activity activity = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    final EditText search = (EditText) activity.findViewById(R.id.search);
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
    standin.StandInServer.clearHits();
    search.setText("le");
    AppStart.settle(activity);
    // Two characters are too few, so typing them makes no request.
    assertEquals(0, standin.StandInServer.hits("/standard/publish/search").size());

    // Done forces a search even below three characters.
    search.onEditorAction(EditorInfo.IME_ACTION_DONE);
    // The search runs off the UI thread, which shows its results later
    assertEquals(0, list.getAdapter().getItemCount());
    // Each search makes two requests, so the cumulative count grows by two per search: 2, 4, 6,
    // then 8.
    searched(activity, 2, Arrays.<String>asList());
    assertEquals(2, standin.StandInServer.hits("/standard/publish/search").size());

    // Three characters start the search without Done.
    search.setText("les");
    final List<String> found = Arrays.asList("Articles (1)", "Les coulisses du tournage en vidéo", "Vidéos (1)", "Les indiscrétions de Thomas");
    searched(activity, 4, found);
    assertEquals(4, list.getAdapter().getItemCount());
    assertTrue(listTexts(activity).containsAll(found));

    search.setText("zzz");
    // A search with no result shows a single empty-message row.
    searched(activity, 6, Arrays.asList(activity.getString(R.string.Search_empty)));
    assertEquals(Arrays.asList(activity.getString(R.string.Search_empty)), listTexts(activity));

    // Dropping below three characters clears the list without a request.
    search.setText("zz");
    AppStart.settle(activity);
    assertEquals(0, list.getAdapter().getItemCount());

    search.setText("les");
    searched(activity, 8, found);
    // The clear button empties both the field and the list.
    activity.findViewById(R.id.clear).performClick();
    AppStart.settle(activity);
    assertEquals("", search.getText().toString());
    assertEquals(0, list.getAdapter().getItemCount());
  }

  @Test
  public void theWebPagesLoadTheirAddressUnderTheirTitleAndFullScreenWhenAsked()
      throws Exception
  {
    final Activity page = open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("pageUrlExtra", base + "/legal")
        .putExtra("screenTitleExtra", "Mentions légales"));
    assertEquals("Mentions légales", ((TextView) page.findViewById(R.id.title)).getText().toString());
    assertEquals(base + "/legal", shadowOf(find(page, WebView.class)).getLastLoadedUrl());
    // The action bar stays shown for an ordinary web page.
    assertTrue(((PBLVActivity) page).getSupportActionBar().isShowing());

    final Activity player = open(new Intent(RuntimeEnvironment.getApplication(), WebViewPlayerActivity.class).putExtra("pageUrlExtra", base + "/video")
        .putExtra("needToBeFullScreen", true));
    assertEquals(base + "/video", shadowOf(find(player, WebView.class)).getLastLoadedUrl());
    // A page opened with needToBeFullScreen hides the action bar.
    assertFalse(((PBLVActivity) player).getSupportActionBar().isShowing());
  }

  /**
   * Waits for the search running in the background to have made these many requests in all, and for the list to show these texts.
   */
  private static void searched(Activity activity, int requests, List<String> shown)
      throws Exception
  {
    // Polls up to 200 rounds of 50 ms, about 10 seconds, and asserts nothing itself; the caller's
    // assertions fail if the wait ran out.
    for (int wait = 0; wait < 200 && (standin.StandInServer.hits("/standard/publish/search").size() < requests || listTexts(activity).containsAll(shown) == false); wait++)
    {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A last settle binds any rows the final idle posted.
    AppStart.settle(activity);
  }

  private static Activity article(int id)
      throws Exception
  {
    return open(new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("contentIdExtra", id));
  }

  private static String fragment(Activity activity)
  {
    // The simple class name lets the test compare fragments without depending on their types.
    return ((ArticleActivity) activity).getAggregate().getOpenedFragment().getClass().getSimpleName();
  }

  /**
   * @return whether the header shows its preview, its Dailymotion player, its paid overlay and its unavailable overlay
   */
  private static List<Boolean> header(Activity activity)
  {
    // Order matters: the assertions compare against lists in the order preview, web player, paid
    // overlay, unavailable overlay.
    final List<Boolean> shown = new ArrayList<>();
    for (int identifier : new int[] { R.id.preview, R.id.webPlayerView, R.id.payingVideoOverlay, R.id.unavailableVideoOverlay })
    {
      shown.add(activity.findViewById(identifier).isShown());
    }
    return shown;
  }

  private static Activity open(Intent intent)
      throws Exception
  {
    return AppStart.launch(intent);
  }

  private static List<String> texts(Activity activity)
  {
    return AppStart.texts(activity.getWindow().getDecorView());
  }

  private static List<String> listTexts(Activity activity)
  {
    // Reads only the list, so texts from the search field or toolbar don't count.
    return AppStart.texts(activity.findViewById(R.id.recyclerView));
  }

  private static <V extends View> V find(Activity activity, Class<V> type)
  {
    return find(activity.getWindow().getDecorView(), type);
  }

  /**
   * Pre-order depth-first search for the first view of the type, the given view included; returns
   * null when none matches.
   */
  private static <V extends View> V find(View view, Class<V> type)
  {
    if (type.isInstance(view))
    {
      return type.cast(view);
    }
    for (int index = 0; view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++)
    {
      final V found = find(((ViewGroup) view).getChildAt(index), type);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

}
