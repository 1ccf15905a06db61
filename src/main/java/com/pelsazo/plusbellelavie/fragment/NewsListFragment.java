/*
 * Builds the news list by fetching one page of "article" items and one page of "video" items of
 * the news taxonomy at the same time on a two-thread pool, waiting for both, then merging them
 * into one list in reversed natural order of Content. Each item becomes a small news row appended
 * to the inherited wrappers list. A failed fetch is logged and reported but only leaves its result
 * null, so the other kind can still fill the screen; retrieval fails only when no row exists at
 * all, with a cause chosen by connectivity. onRefresh resets the page and clears the rows before
 * reloading, and the remaining methods return fixed analytics markers.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Context;

import com.atinternet.tracker.CustomVar;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.SmartCommands;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender;
import com.pelsazo.plusbellelavie.bo.ColorSetFactory;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.bo.Contents;
import com.pelsazo.plusbellelavie.wrapper.NewsListWrappers;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper;
import com.pelsazo.plusbellelavie.ws.PBLVServices;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@ActivityAnnotations.FragmentAnnotation(fragmentTitleIdentifier = R.string.news, layoutIdentifier = R.layout.recycler_fragment)
public final class NewsListFragment
    extends AbstractRecyclerViewFragment
    implements PBLVAnalyticsSender.ATInternetMarker
{

  /**
   * Used as both core and maximum thread count, so the two submitted fetches run in parallel
   * rather than one after the other.
   */
  private static final int NUMBER_OF_WEB_SERVICES_TO_CALL = 2;

  /**
   * Page index passed to both fetches; this class only ever sets it to 0, on refresh.
   */
  private int page = 0;

  /**
   * Runs both fetches, blocks the calling thread until both end, then turns their merged contents
   * into rows; throws when no row exists afterwards.
   */
  @Override
  public void onRetrieveBusinessObjectsCustom()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    final List<Content> contents = new ArrayList<Content>();
    // Each worker writes its result here for this thread to read after the waits; a fetch that
    // failed leaves its reference null.
    final AtomicReference<Contents> videosContents = new AtomicReference<Contents>();
    final AtomicReference<Contents> newsContents = new AtomicReference<Contents>();

    final List<Future<?>> futures = new ArrayList<Future<?>>();
    // A new pool is made on every retrieval, with an unbounded queue; it is shut down as soon as
    // both tasks are submitted.
    final SmartCommands.SmartThreadPoolExecutor threadPool = new SmartCommands.SmartThreadPoolExecutor(NUMBER_OF_WEB_SERVICES_TO_CALL, NUMBER_OF_WEB_SERVICES_TO_CALL, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), Executors.defaultThreadFactory());

    futures.add(threadPool.submit(new SmartCommands.GuardedCommand<Context>(getContext())
    {

      @Override
      protected void runGuarded()
          throws Exception
      {
        // fromRetentionOnly and fromCache are inherited retrieval flags handed straight to the
        // service; 50 is the page size.
        newsContents.set(PBLVServices.getInstance().getTaxonomyContent(fromRetentionOnly, fromCache, PBLVServices.NEWS_TAXONOMY, "article", 50, page));
      }

      @Override
      public Throwable onThrowable(Throwable throwable)
      {
        // The failure is logged and reported here instead of propagating, so newsContents stays
        // null and the merge below skips news.
        reportIssueIfNecessary(throwable);
        return null;
      }
    }));

    futures.add(threadPool.submit(new SmartCommands.GuardedCommand<Context>(getContext())
    {

      @Override
      protected void runGuarded()
          throws Exception
      {
        // Same taxonomy, size and page as the first call, but for the "video" type.
        videosContents.set(PBLVServices.getInstance().getTaxonomyContent(fromRetentionOnly, fromCache, PBLVServices.NEWS_TAXONOMY, "video", 50, page));
      }

      @Override
      public Throwable onThrowable(Throwable throwable)
      {
        reportIssueIfNecessary(throwable);
        return null;
      }
    }));

    // shutdown accepts no new tasks but lets the two submitted ones finish, so the pool threads
    // end once both fetches are done.
    threadPool.shutdown();
    // We wait for the thread execution to finish
    for (Future<?> future : futures)
    {
      try
      {
        // Blocks until this task ends; an exception while waiting is only logged, so the merge
        // below still runs with whatever was set.
        future.get();
      }
      catch (Exception exception)
      {
        if (log.isWarnEnabled())
        {
          log.warn("Cannot wait for the thread result", exception);
        }
      }
    }
    // A null Contents, a null result or an empty result adds nothing, so one kind failing still
    // leaves the other.
    if (newsContents.get() != null && newsContents.get().result != null && !newsContents.get().result.isEmpty())
    {
      contents.addAll(newsContents.get().result);
    }
    if (videosContents.get() != null && videosContents.get().result != null && !videosContents.get().result.isEmpty())
    {
      contents.addAll(videosContents.get().result);
    }

    // Sorting ascending then reversing gives descending natural order, interleaving articles and
    // videos instead of keeping them in two blocks.
    Collections.sort(contents);
    Collections.reverse(contents);

    if (!contents.isEmpty())
    {
      for (Content content : contents)
      {
        if (log.isDebugEnabled())
        {
          log.debug("content date " + content.lastPublicationDate);
        }
        // Every item, article or video, becomes the same small news row with the light list color
        // set.
        wrappers.add(new NewsListWrappers.SmallNewsWrappers(new SpoilerWrapper.ContentSpoilerItem(false,
            content, ColorSetFactory.createLightListColorSet(), Content.ContentCategories.Articles)));
      }
    }
    // The check is on the inherited wrappers list, so rows already present before this call also
    // keep the error from being thrown.
    if (wrappers.isEmpty() == true)
    {
      // With connectivity the error carries only a message; without it the cause is an
      // UnknownHostException, marking the empty list as a network problem.
      if (getAggregate().getConnectivityListener().hasConnectivity() == true)
      {
        throw new LifeCycle.BusinessObjectUnavailableException("Cannot retrieve items for the news screen");
      }
      else
      {
        throw new LifeCycle.BusinessObjectUnavailableException(new UnknownHostException(null));
      }
    }

  }

  @Override
  public void onRefresh()
  {
    // The page goes back to 0 and the old rows are dropped first, otherwise the reload would
    // append to the rows already shown.
    this.page = 0;
    wrappers.clear();
    onRefresh(false, false, true, false);
  }

  /**
   * Shared by both fetch tasks: logs at warn level, then passes the throwable to the
   * application-wide exception handler.
   */
  private void reportIssueIfNecessary(Throwable throwable)
  {
    if (log.isWarnEnabled())
    {
      log.warn("Cannot perform the web-service call", throwable);
    }
    ActivityController.getInstance().getExceptionHandler().reportIssueIfNecessary(true, throwable);
  }

  /**
   * Analytics marker: news chapter and home news page name, with no sub-chapter, custom variable
   * id 0 and null custom value and type.
   */
  @Override
  public String getChapter()
  {
    return PBLVAnalyticsSender.CHAPTER_NEWS;
  }

  @Override
  public String getSubChapter()
  {
    return null;
  }

  @Override
  public int getCustomVarId()
  {
    return 0;
  }

  @Override
  public String getCustomVarValue()
  {
    return null;
  }

  @Override
  public String getPageName()
  {
    return PBLVAnalyticsSender.HOME_NEWS;
  }

  @Override
  public CustomVar.CustomVarType getCustomType()
  {
    return null;
  }
}
