/*
 * Checks PBLVServices against the responses recorded by StandInServer, under Robolectric with a
 * plain Application. setUp starts the server, fills the droid4me persistence settings once per
 * process and marks the shared services connected. Each test then calls the service methods and
 * counts the server's hits under a path to tell a network call from an answer out of the store. As
 * the tests show, a true first flag answers from the store alone and a true second flag reads the
 * store before the network. Every test shares one services instance and its cache, so a test that
 * goes offline restores the connection in a finally block.
 */
package com.pelsazo.plusbellelavie.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.bo.Contents;
import com.pelsazo.plusbellelavie.bo.Headline;
import com.pelsazo.plusbellelavie.bo.Taxonomy;
import com.smartnsoft.droid4me.cache.DbPersistence;
import com.smartnsoft.droid4me.cache.Persistence;
import com.smartnsoft.droid4me.cache.Values;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the cache set-up of PBLVApplication is done here, with its values.
@Config(application = Application.class)
public class PBLVServicesTest
{

  /**
   * Prefix of the service's request paths; onlyFromCache counts hits under it to see whether any
   * call reached the network.
   */
  private static final String API = "/standard/publish/";

  /**
   * Taxonomy used by the cache tests: its page 0 is fetched online, while pages 1 and 3 are never
   * fetched, so nothing is stored for them.
   */
  private static final String BONUS = "france-3_plus-belle-la-vie_bonus";

  private PBLVServices services;

  @Before
  public void setUp()
  {
    StandInServer.ensureStarted();
    // These settings are static fields, so the guard fills them only in the first test of the
    // process and later tests reuse them.
    if (Persistence.IMPLEMENTATION_FQN == null)
    {
      final Application application = RuntimeEnvironment.getApplication();
      final String cache = application.getCacheDir().getAbsolutePath();
      // Three persistence instances: the first two live in the cache directory and share cache.db
      // with different tables, the third lives in user.db in the files directory; positions match
      // across the three arrays.
      Persistence.CACHE_DIRECTORY_PATHS = new String[] { cache, cache, application.getFilesDir().getAbsolutePath() };
      DbPersistence.FILE_NAMES = new String[] { "cache.db", "cache.db", "user.db" };
      DbPersistence.TABLE_NAMES = new String[] { "data", "images", "user" };
      Persistence.INSTANCES_COUNT = 3;
      Persistence.IMPLEMENTATION_FQN = DbPersistence.class.getName();
    }
    // getInstance returns a shared instance, so the connected flag carries over between tests;
    // setting it here undoes any test that left it off.
    services = PBLVServices.getInstance();
    services.setConnected(true);
  }

  @Test
  public void everyEndpointReturnsTheParsedData()
      throws Exception
  {
    // The home taxonomy's headline of type mise_en_avant gives the id passed to getHeadline, which
    // the server answers as headline 101.
    final Taxonomy home = services.getTaxonomy(false, false, PBLVServices.HOME_TAXONOMY);
    final Headline onTop = services.getHeadline(false, false, home.findHeadlineByType(Headline.HeadlineType.mise_en_avant).id);
    assertEquals(101, onTop.id);
    assertEquals(1001, onTop.items.get(1).content.id);

    final Contents tags = services.getTags(false, false);
    assertEquals(5, tags.cursor.count);
    final String indiscretions = tags.result.get(0).url_complete;
    assertEquals("france-3_plus-belle-la-vie_indiscretions", indiscretions);
    // A tag's url_complete serves as the taxonomy name: no filter, 20 per page, page 0.
    assertEquals(ids(2005, 2008), ids(services.getTaxonomyContent(false, false, indiscretions, null, 20, 0)));

    final Content content = services.getContent(1001);
    assertEquals("samia-prend-une-decision", content.slug);
    assertEquals("/images/samia-prend-une-decision-carre-w400.jpg", content.getSquareImage());

    // The filter keeps the news' articles, its absence the other news items
    assertEquals(ids(1001, 1002, 1003), ids(services.getTaxonomyContent(false, false, PBLVServices.NEWS_TAXONOMY, "article", 3, 0)));
    // Both calls ask for 3 per page, page 0; the empty filter gives a one-item page here.
    assertEquals(ids(2007), ids(services.getTaxonomyContent(false, false, PBLVServices.NEWS_TAXONOMY, "", 3, 0)));
    // The last argument is the page index: with 20 per page and 24 items, page 1 holds 24 - 20 = 4
    // items, and cursor.last is 1.
    final Contents secondPage = services.getTaxonomyContent(false, false, PBLVServices.LAST_VIDEOS_TAXONOMY, null, 20, 1);
    assertEquals(1, secondPage.cursor.last);
    assertEquals(24, secondPage.cursor.count);
    assertEquals(4, secondPage.result.size());

    // The query travels in ISO-8859-1
    assertEquals(ids(2118, 2117, 2116, 2115), ids(services.search("épisode 349", true)));
    assertEquals(ids(1002), ids(services.search("Mistral", false)));
  }

  @Test
  public void cacheFirstSkipsTheNetworkAndOfflineFallsBackOnTheStoredCopy()
      throws Exception
  {
    // Hits are counted from the current total, because earlier tests in the same process may
    // already have fetched this path.
    final String path = API + "taxonomies/" + BONUS + "/contents/";
    final int before = StandInServer.hits(path).size();
    // With both flags false the call goes to the network, so the count rises by exactly one.
    final Contents fresh = services.getTaxonomyContent(false, false, BONUS, null, 7, 0);
    assertTrue(fresh.result.size() > 0);
    assertEquals(before + 1, StandInServer.hits(path).size());
    // With the second flag true the stored copy answers with the same ids, and the count stays at
    // before + 1.
    assertEquals(ids(fresh), ids(services.getTaxonomyContent(false, true, BONUS, null, 7, 0)));
    assertEquals(before + 1, StandInServer.hits(path).size());

    // The try/finally makes sure the shared services are reconnected even if an assertion fails.
    services.setConnected(false);
    try
    {
      // While disconnected, a plain call still returns the page stored by the first fetch above.
      assertEquals(ids(fresh), ids(services.getTaxonomyContent(false, false, BONUS, null, 7, 0)));
      try
      {
        // Nothing stored for this page: the failure comes through
        services.getTaxonomyContent(false, false, BONUS, null, 7, 1);
        fail();
      }
      catch (Values.CacheException exception)
      {
        // No request reached the server while offline: the count is unchanged.
        assertEquals(before + 1, StandInServer.hits(path).size());
      }
    }
    finally
    {
      services.setConnected(true);
    }
  }

  @Test
  public void onlyFromCacheAnswersFromTheStoreWithoutCallingTheNetwork()
      throws Exception
  {
    // Fills the store with the tags before the count is taken.
    final Contents tags = services.getTags(false, false);
    final int before = StandInServer.hits(API).size();
    assertEquals(ids(tags), ids(services.getTags(true, false)));
    // A page never fetched comes back as null from the store, unlike the CacheException thrown
    // offline in the previous test.
    assertNull(services.getTaxonomyContent(true, false, BONUS, null, 9, 3));
    services.getTaxonomy(true, false, PBLVServices.HOME_TAXONOMY);
    services.getHeadline(true, false, 101);
    // An unchanged count shows that none of the four store-only calls reached the network.
    assertEquals(before, StandInServer.hits(API).size());
  }

  @Test
  public void theDateHeaderSetsTheServerLag()
      throws Exception
  {
    // A new keeper, which has no server time yet
    final Field instance = TimeKeeper.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // Clearing the static field makes the next getInstance build a new keeper with no server time.
    instance.set(null, null);
    // The search call leaves the keeper without server time, as the next assertion checks; the
    // getTags call then sets it.
    services.search("Mistral", false);
    assertEquals(false, TimeKeeper.getInstance().hasServerTime());
    services.getTags(false, false);
    final Field lag = TimeKeeper.class.getDeclaredField("serverLagInMilliseconds");
    lag.setAccessible(true);
    // The header has a one-second precision
    final long serverLag = (Long) lag.get(TimeKeeper.getInstance());
    assertTrue("lag " + serverLag, serverLag > -2000 && serverLag < 1000);
  }

  /**
   * Reduces a page to its content ids in result order, so that pages can be compared with equals.
   */
  private static List<Integer> ids(Contents contents)
  {
    final List<Integer> ids = new ArrayList<>();
    for (Content content : contents.result)
    {
      ids.add(content.id);
    }
    return ids;
  }

  /**
   * List.equals compares elements in order, so this fixed-size list equals the ArrayList from the
   * other overload when they hold the same ids.
   */
  private static List<Integer> ids(Integer... ids)
  {
    return Arrays.asList(ids);
  }

}
