/*
 * Builds the home screen's list of display wrappers by running several web-service lookups in
 * parallel and then assembling their results into sections. Each lookup runs as a guarded task on
 * a thread pool. Some tasks start nested pools of their own. Each task writes its result into its
 * own AtomicReference, and a missing result leaves that reference empty. Once every future has
 * been awaited, the method reads the references in a fixed order: top videos, news, punchlines,
 * per-category videos, then last videos. Each non-empty result becomes a header followed by item
 * wrappers, and an entirely empty list raises BusinessObjectUnavailableException.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.atinternet.tracker.CustomVar.CustomVarType;
import com.smartnsoft.droid4me.LifeCycle.BusinessObjectUnavailableException;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.SmartCommands.GuardedCommand;
import com.smartnsoft.droid4me.app.SmartCommands.SmartThreadPoolExecutor;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations.FragmentAnnotation;
import com.pelsazo.plusbellelavie.PBLVActivity.SpoilerAnnotation;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender.ATInternetMarker;
import com.pelsazo.plusbellelavie.bo.ColorSetFactory;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.bo.Content.ContentCategories;
import com.pelsazo.plusbellelavie.bo.Contents;
import com.pelsazo.plusbellelavie.bo.Headline;
import com.pelsazo.plusbellelavie.bo.Headline.HeadlineContent;
import com.pelsazo.plusbellelavie.bo.Headline.HeadlineType;
import com.pelsazo.plusbellelavie.bo.Taxonomy;
import com.pelsazo.plusbellelavie.wrapper.CommonWrappers.ButtonWrappersContainerItem;
import com.pelsazo.plusbellelavie.wrapper.CommonWrappers.WhiteButtonWrappers;
import com.pelsazo.plusbellelavie.wrapper.NewsListWrappers.SmallNewsWrappers;
import com.pelsazo.plusbellelavie.wrapper.PunchlineWrappers.PunchlinesWrappers;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper.ContentSpoilerItem;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper.ListContentSpoilerItem;
import com.pelsazo.plusbellelavie.wrapper.VideoWrappers.HeaderItemContainer;
import com.pelsazo.plusbellelavie.wrapper.VideoWrappers.HeaderVideoWrappers;
import com.pelsazo.plusbellelavie.wrapper.VideoWrappers.ListVideosWrappers;
import com.pelsazo.plusbellelavie.wrapper.VideoWrappers.OnTopVideosWrappers;
import com.pelsazo.plusbellelavie.ws.PBLVServices;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The fragment that displays the content of the home page.
 */
@FragmentAnnotation(fragmentTitleIdentifier = R.string.home, layoutIdentifier = R.layout.recycler_fragment)
@SpoilerAnnotation
public class HomeFragment
    extends AbstractRecyclerViewFragment
    implements ATInternetMarker
{

  public static final String ON_CATEGORY_NEWS_ACTION = "onCategoryNewsAction";

  /**
   * Action key given to the "last videos" section header.
   */
  public static final String ON_LAST_VIDEO_HEADER_ACTION = "onLastVideoHeaderAction";

  /**
   * Action key shared by the news section header and the "all news" button under it.
   */
  public static final String ON_NEWS_HEADER_ACTION = "onNewsHeaderAction";

  /**
   * Action key given to the top-videos section header.
   */
  public static final String ON_TOP_VIDEOS_HEADER_ACTION = "onTopVideosHeaderAction";

  /**
   * Action key given to each per-category video header, alongside that category's url_complete.
   */
  public static final String ON_CATEGORY_VIDEO_HEADER_ACTION = "onCategoryVideoHeaderAction";

  public static final String OPENING_CATEGORY_NEWS_INTENT_EXTRA = "openningCategoryNewsIntentExtra";

  /**
   * Used as the maximum pool size of the outer executor in onRetrieveBusinessObjectsCustom.
   */
  private static final int NUMBER_OF_WEB_SERVICES_TO_CALL = 4;

  /**
   * Delegates entirely to the parent, so the layout comes from the fragment annotation handled
   * there.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onRetrieveBusinessObjectsCustom()
      throws BusinessObjectUnavailableException
  {
    // Cleared first so that a repeated retrieval rebuilds the list instead of appending to the
    // previous sections.
    wrappers.clear();
    final List<Future<?>> futures = new ArrayList<Future<?>>();
    // One reference per result, because the anonymous tasks can only capture final locals and they
    // write from pool threads; a failed task leaves its reference empty.
    final AtomicReference<Headline> topVideosOfTheHome = new AtomicReference<Headline>();
    final AtomicReference<Contents> newsArticles = new AtomicReference<Contents>();
    final AtomicReference<Contents> newsVideos = new AtomicReference<Contents>();
    final AtomicReference<Headline> allPunchlines = new AtomicReference<Headline>();
    final AtomicReference<Contents> lastVideos = new AtomicReference<Contents>();
    final AtomicReference<SortedMap<Content, Contents>> allLastCategoryVideos = new AtomicReference<SortedMap<Content, Contents>>();

    // Orders category keys by the order field that the tag task assigns from each tag's position
    // in the service's list.
    final java.util.Comparator<Content> contentComparator = new java.util.Comparator<Content>() {
      @Override
      public int compare(Content content1, Content content2)
      {
        return content1.order - content2.order;
      }

    };
    // The map exists before any task runs, so the per-category tasks find it non-null and only
    // have to fill it.
    allLastCategoryVideos.set(new TreeMap<Content, Contents>(contentComparator));
    final TimeUnit unit = TimeUnit.MILLISECONDS;
    final LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
    final ThreadFactory threadFactory = Executors.defaultThreadFactory();
    // Tasks are submitted to this pool one per enabled section, and the outer loop further down
    // waits for all of them.
    final SmartThreadPoolExecutor threadPool = new SmartThreadPoolExecutor(4, NUMBER_OF_WEB_SERVICES_TO_CALL, 0L, unit, workQueue, threadFactory);

    // Each call* check is a public, overridable method, so a subclass can drop a section's request
    // and therefore the section itself.
    if (callOnTopVideos() == true)
    {
      futures.add(threadPool.submit(new GuardedCommand<Context>(getContext()) {

        // Logs and reports the failure; since set is never reached, the matching reference stays
        // null and its section is skipped later.
        @Override
        public Throwable onThrowable(Throwable throwable)
        {
          HomeFragment.this.reportIssueIfNecessary(throwable);
          return null;
        }

        @Override
        protected void runGuarded()
            throws Exception
        {
          // Finds the headline of type mise_en_avant in the home taxonomy; only if one exists is
          // its full headline fetched by id for the top videos.
          final Headline homeHeadline = PBLVServices.getInstance().getTaxonomy(fromRetentionOnly, fromCache, PBLVServices.HOME_TAXONOMY).findHeadlineByType(HeadlineType.mise_en_avant);
          if (homeHeadline != null)
          {
            final Headline topVideosHeadline = PBLVServices.getInstance().getHeadline(fromRetentionOnly, fromCache, homeHeadline.id);
            topVideosOfTheHome.set(topVideosHeadline);
          }
        }
      }));
    }

    if (callNews() == true)
    {
      futures.add(threadPool.submit(new GuardedCommand<Context>(getContext()) {

        @Override
        public Throwable onThrowable(Throwable throwable)
        {
          HomeFragment.this.reportIssueIfNecessary(throwable);
          return null;
        }

        @Override
        protected void runGuarded()
            throws Exception
        {
          // A nested two-thread pool runs the article and video queries concurrently; this task
          // blocks until both finish, so awaiting its future covers both.
          final List<Future<?>> futures = new ArrayList<Future<?>>();
          final SmartThreadPoolExecutor threadPool = new SmartThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), Executors
              .defaultThreadFactory());
          futures.add(threadPool.submit(new GuardedCommand<Context>(getContext()) {

            @Override
            public Throwable onThrowable(Throwable throwable)
            {
              HomeFragment.this.reportIssueIfNecessary(throwable);
              return null;
            }

            @Override
            protected void runGuarded()
                throws Exception
            {
              // Fetches 3 items of type "article" from the news taxonomy, starting at offset 0.
              final Contents news = PBLVServices.getInstance().getTaxonomyContent(fromRetentionOnly, fromCache, PBLVServices.NEWS_TAXONOMY, "article", 3, 0);
              newsArticles.set(news);
            }
          }));
          futures.add(threadPool.submit(new GuardedCommand<Context>(getContext()) {

            @Override
            public Throwable onThrowable(Throwable throwable)
            {
              HomeFragment.this.reportIssueIfNecessary(throwable);
              return null;
            }

            @Override
            protected void runGuarded()
                throws Exception
            {
              // Fetches 3 items of the same taxonomy typed "video", also from offset 0.
              final Contents videos = PBLVServices.getInstance().getTaxonomyContent(fromRetentionOnly, fromCache, PBLVServices.NEWS_TAXONOMY, "video", 3, 0);
              newsVideos.set(videos);
            }
          }));
          // Shutdown only stops new submissions; the loop below then waits on each query, logging
          // rather than rethrowing any wait failure.
          threadPool.shutdown();
          for (Future<?> future : futures)
          {
            try
            {
              future.get();
            }
            catch (Exception exception)
            {
              if (Smartable.log.isWarnEnabled())
              {
                Smartable.log.warn("Cannot wait for the thread result", exception);
              }
            }
          }
        }
      }));
    }

    if (callPunchline() == true)
    {
      futures.add(threadPool.submit(new GuardedCommand<Context>(getContext()) {

        @Override
        public Throwable onThrowable(Throwable throwable)
        {
          HomeFragment.this.reportIssueIfNecessary(throwable);
          return null;
        }

        @Override
        protected void runGuarded()
            throws Exception
        {
          // Same pattern as the top videos: find the punchline taxonomy's mise_en_avant headline,
          // then fetch it by id for its items.
          final Taxonomy taxonomyOfPunchlines = PBLVServices.getInstance().getTaxonomy(fromRetentionOnly, fromCache, PBLVServices.PUNCHLINE_TAXONOMY);
          final Headline featuredPunchlines = taxonomyOfPunchlines.findHeadlineByType(HeadlineType.mise_en_avant);
          if (featuredPunchlines != null)
          {
            final Headline allPunchlinesHeadline = PBLVServices.getInstance().getHeadline(fromRetentionOnly, fromCache, featuredPunchlines.id);
            allPunchlines.set(allPunchlinesHeadline);
          }
        }
      }));
    }

    if (callVideoCategory() == true)
    {
      futures.add(threadPool.submit(new GuardedCommand<Context>(getContext()) {

        @Override
        public Throwable onThrowable(Throwable throwable)
        {
          HomeFragment.this.reportIssueIfNecessary(throwable);
          return null;
        }

        @Override
        protected void runGuarded()
            throws Exception
        {
          // The tag list defines the video categories; each category's position is written into
          // its order field so the sorted map keeps the service's order.
          final Contents tags = PBLVServices.getInstance().getTags(fromRetentionOnly, fromCache);
          if (tags != null && tags.result != null)
          {
            for (int index = 0; index < tags.result.size(); index++)
            {
              // Example: tags A, B, C get order 0, 1, 2, so the map iterates A, B, C even if C's
              // request completes first.
              tags.result.get(index).order = index;
            }
          }
          if (tags != null && tags.result != null && tags.result.isEmpty() == false)
          {
            final List<Future<?>> futures = new ArrayList<Future<?>>();
            // The pool is sized to the tag count so every category request can start at once; for
            // example, 5 tags give 5 threads, and an empty list never reaches this line.
            final SmartThreadPoolExecutor threadPool = new SmartThreadPoolExecutor(tags.result.size(), tags.result.size(), 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), Executors
                .defaultThreadFactory());
            for (final Content content : tags.result)
            {
              // Tags with an empty url_complete get no request, so they get no map entry and no
              // section.
              if (TextUtils.isEmpty(content.url_complete) == false)
              {
                futures.add(threadPool.submit(new GuardedCommand<Context>(getContext()) {

                  @Override
                  public Throwable onThrowable(Throwable throwable)
                  {
                    HomeFragment.this.reportIssueIfNecessary(throwable);
                    return null;
                  }

                  @Override
                  protected void runGuarded()
                      throws Exception
                  {
                    if (allLastCategoryVideos == null || allLastCategoryVideos.get() == null)
                    {
                      return;
                    }
                    if (content == null || content.url_complete == null)
                    {
                      return;
                    }

                    // The tag's url_complete serves as the taxonomy path; up to 20 items are
                    // requested from offset 0, with no type filter.
                    final Contents contents = PBLVServices.getInstance().getTaxonomyContent(fromRetentionOnly, fromCache, content.url_complete, null, 20, 0);
                    // The sorted map is filled by several threads at once
                    synchronized (allLastCategoryVideos)
                    {
                      allLastCategoryVideos.get().put(content, contents);
                    }
                  }
                }));
              }
            }
            threadPool.shutdown();
            for (Future<?> future : futures)
            {
              try
              {
                future.get();
              }
              catch (Exception exception)
              {
                if (Smartable.log.isWarnEnabled())
                {
                  Smartable.log.warn("Cannot wait for the thread result", exception);
                }
              }
            }
          }
        }
      }));
    }

    if (callLastVideo() == true)
    {
      futures.add(threadPool.submit(new GuardedCommand<Context>(getContext()) {

        @Override
        public Throwable onThrowable(Throwable throwable)
        {
          HomeFragment.this.reportIssueIfNecessary(throwable);
          return null;
        }

        @Override
        protected void runGuarded()
            throws Exception
        {
          final Contents lastVideosContents = PBLVServices.getInstance().getTaxonomyContent(fromRetentionOnly, fromCache, PBLVServices.LAST_VIDEOS_TAXONOMY, null, 20, 0);
          lastVideos.set(lastVideosContents);
        }
      }));
    }

    // Waits for every outer task, including the nested waits inside the news and category tasks,
    // before any result is read; wait failures are only logged.
    threadPool.shutdown();
    for (Future<?> future : futures)
    {
      try
      {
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

    // Sections are appended in a fixed order, and each is added only when its result is non-null
    // with a non-empty list.
    if (topVideosOfTheHome.get() != null && topVideosOfTheHome.get().items != null && topVideosOfTheHome.get().items.isEmpty() == false)
    {
      wrappers.add(new HeaderVideoWrappers(new HeaderItemContainer(getString(R.string.homeOnTopVideos), null, ON_TOP_VIDEOS_HEADER_ACTION, true,
          ColorSetFactory.createLightHeaderColorSet())));
      // Headline items are sorted by their own natural ordering before being added, one wrapper
      // each.
      Collections.sort(topVideosOfTheHome.get().items);
      for (final HeadlineContent headlineContent : topVideosOfTheHome.get().items)
      {
        wrappers.add(new OnTopVideosWrappers(new ContentSpoilerItem(false, headlineContent.content, ColorSetFactory.createLightListColorSet(), ContentCategories.VideosOnTop)));
      }
    }

    // The "article" query and the "video" query each return at most 3 items. Their union is merged
    // here before the top three are kept.
    final List<Content> featuredContents = new ArrayList<Content>();
    if (newsArticles.get() != null && newsArticles.get().result != null && newsArticles.get().result.isEmpty() == false)
    {
      featuredContents.addAll(newsArticles.get().result);
    }
    if (newsVideos.get() != null && newsVideos.get().result != null && newsVideos.get().result.isEmpty() == false)
    {
      featuredContents.addAll(newsVideos.get().result);
    }
    if (featuredContents.isEmpty() == false)
    {
      wrappers.add(new HeaderVideoWrappers(new HeaderItemContainer(getString(R.string.homeNewsPBLV), null, ON_NEWS_HEADER_ACTION, true, ColorSetFactory.createLightHeaderColorSet())));
      // Natural ordering, then reversed, gives a descending order over the merged articles and
      // videos.
      Collections.sort(featuredContents);
      Collections.reverse(featuredContents);
      int index = 0;
      for (Content content : featuredContents)
      {
        index++;
        // The counter is incremented before the check, so items 1 to 3 are added and the fourth
        // breaks; for example, 3 articles plus 2 videos give 5 candidates, of which the first 3
        // after sorting are shown.
        if (index >= 4)
        {
          break;
        }
        wrappers.add(new SmallNewsWrappers(new ContentSpoilerItem(false, content, ColorSetFactory.createLightListColorSet(), ContentCategories.Articles)));
      }
      // The "all news" button appears only when at least one news item was found.
      wrappers.add(new WhiteButtonWrappers(new ButtonWrappersContainerItem(R.string.articleAllNews, ON_NEWS_HEADER_ACTION)));
    }

    if (allPunchlines.get() != null && allPunchlines.get().items != null && allPunchlines.get().items.isEmpty() == false)
    {
      // The punchline header has no action and false as its flag; every punchline goes into one
      // PunchlinesWrappers rather than one wrapper per item.
      wrappers.add(new HeaderVideoWrappers(new HeaderItemContainer(getString(R.string.homePunchline), null, null, false, ColorSetFactory.createLightHeaderColorSet())));
      final List<ContentSpoilerItem> items = new ArrayList<ContentSpoilerItem>();
      for (HeadlineContent headlineContent : allPunchlines.get().items)
      {
        items.add(new ContentSpoilerItem(false, headlineContent.content, ColorSetFactory.createLightListColorSet(), ContentCategories.Other));
      }
      wrappers.add(new PunchlinesWrappers(items, layoutInflater));
    }

    {
      // Entries come out in the comparator's order, so category sections follow the tag list's
      // order.
      if (allLastCategoryVideos.get() != null && allLastCategoryVideos.get().isEmpty() == false)
      {
        for (Entry<Content, Contents> entry : allLastCategoryVideos.get().entrySet())
        {
          if (entry == null)
          {
            continue;
          }
          // Categories whose request returned no items are skipped, and so are their headers.
          if (entry.getValue().result == null || entry.getValue().result.isEmpty() == true)
          {
            continue;
          }
          // The dark header and dark list color sets set these category sections apart from the
          // light ones around them.
          wrappers.add(new HeaderVideoWrappers(new HeaderItemContainer(entry.getKey().label, entry.getKey().url_complete, ON_CATEGORY_VIDEO_HEADER_ACTION, true,
              ColorSetFactory.createDarkHeaderColorSet())));
          final List<ContentSpoilerItem> items = new ArrayList<ContentSpoilerItem>();
          for (Content content : entry.getValue().result)
          {
            items.add(new ContentSpoilerItem(false, content, ColorSetFactory.createDarkListColorSet(), ContentCategories.VideosCategories));
          }
          wrappers.add(new ListVideosWrappers(new ListContentSpoilerItem(items, ContentCategories.VideosLast, ColorSetFactory.createDarkListColorSet()), layoutInflater));
        }
      }
    }

    // The last-videos section always comes after the category sections and holds all returned
    // items, up to the 20 requested.
    if (lastVideos.get() != null && lastVideos.get().result != null && lastVideos.get().result.isEmpty() == false)
    {
      wrappers.add(new HeaderVideoWrappers(new HeaderItemContainer(getString(R.string.homeLastVideos), null, ON_LAST_VIDEO_HEADER_ACTION, true, ColorSetFactory
          .createLightHeaderColorSet())));
      final List<ContentSpoilerItem> items = new ArrayList<ContentSpoilerItem>();
      for (Content content : lastVideos.get().result)
      {
        items.add(new ContentSpoilerItem(false, content, ColorSetFactory.createLightListColorSet(), ContentCategories.VideosLast));
      }
      wrappers.add(new ListVideosWrappers(new ListContentSpoilerItem(items, ContentCategories.VideosLast, ColorSetFactory.createLightListColorSet()), layoutInflater));
    }
    // An empty list means no section had data; the connectivity check decides whether the
    // exception carries a plain message or an UnknownHostException cause.
    if (wrappers.isEmpty() == true)
    {
      if (getAggregate().getConnectivityListener().hasConnectivity() == true)
      {
        throw new BusinessObjectUnavailableException("Cannot retrieve items for the home screen");
      }
      else
      {
        throw new BusinessObjectUnavailableException(new UnknownHostException(null));
      }
    }
  }

  /**
   * Shared failure handler for every guarded task: it logs at warn level, then hands the throwable
   * to the application's exception handler with true as its first argument.
   */
  private void reportIssueIfNecessary(Throwable throwable)
  {
    if (log.isWarnEnabled() == true)
    {
      log.warn("Cannot perform the web-service call", throwable);
    }
    ActivityController.getInstance().getExceptionHandler().reportIssueIfNecessary(true, throwable);
  }

  /**
   * Page name reported to the analytics sender for this screen.
   */
  @Override
  public String getPageName()
  {
    return PBLVAnalyticsSender.HOME;
  }

  /**
   * Analytics chapter for the home page; no sub-chapter and no custom variable are supplied.
   */
  public String getChapter()
  {
    return PBLVAnalyticsSender.CHAPTER_HOMEPAGE;
  }

  public String getSubChapter()
  {
    return null;
  }

  public CustomVarType getCustomType()
  {
    return null;
  }

  /**
   * Zero goes together with the null custom type and the null value returned by the neighbouring
   * methods.
   */
  public int getCustomVarId()
  {
    return 0;
  }

  public String getCustomVarValue()
  {
    return null;
  }

  /**
   * @return {@code true} and by consequence, the related web-service call will be performed
   */
  public boolean callOnTopVideos()
  {
    return true;
  }

  /**
   * @return {@code true} and by consequence, the related web-service call will be performed
   */
  public boolean callLastVideo()
  {
    return true;
  }

  /**
   * @return {@code true} and by consequence, the related web-service call will be performed
   */
  public boolean callNews()
  {
    return true;
  }

  /**
   * @return {@code true} and by consequence, the related web-service call will be performed
   */
  public boolean callVideoCategory()
  {
    return true;
  }

  /**
   * @return {@code true} and by consequence, the related web-service call will be performed
   */
  public boolean callPunchline()
  {
    return true;
  }

}
