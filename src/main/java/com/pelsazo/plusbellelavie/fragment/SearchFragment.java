/*
 * Search screen over articles and videos. Typing three or more characters, and the keyboard Done
 * action, start a refresh whose retrieval runs performQuery; shorter text and the clear button
 * empty the list directly on the UI thread. performQuery captures the typed text, runs an article
 * search and a video search in parallel, waits for both, ignores results when the text has changed
 * meanwhile and otherwise builds a headed section per non-empty kind or a single empty-result row.
 * Swipe-to-refresh is off, and the analytics methods return fixed search markers.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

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
import com.pelsazo.plusbellelavie.wrapper.SearchWrapper;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper;
import com.pelsazo.plusbellelavie.wrapper.VideoWrappers;
import com.pelsazo.plusbellelavie.ws.PBLVServices;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.search_fragment)
public final class SearchFragment
    extends AbstractRecyclerViewFragment
    implements View.OnClickListener, PBLVAnalyticsSender.ATInternetMarker
{

  /**
   * Read on the UI thread by the listeners and from the retrieval worker by performQuery.
   */
  private EditText search;

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
  {
    final View view = super.onCreateView(layoutInflater, container, savedInstanceState);
    search = (EditText) view.findViewById(R.id.search);
    search.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void afterTextChanged(Editable s)
      {
        final String text = s.toString();
        // Each edit at or above three characters starts a new refresh; e.g. "ab" clears the list,
        // "abc" searches and "abcd" searches again.
        if (TextUtils.isEmpty(text) == false && text.length() >= 3)
        {
          onRefresh(false, false, false, false);
        }
        else if (text.length() < 3)
        {
          // Text under three characters, including empty text, clears the rows without a search,
          // and setWrappersForDiffUtil hands the emptied list to the adapter.
          wrappers.clear();
          smartRecyclerAdapter.setWrappersForDiffUtil(wrappers);
        }
      }
    });
    search.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // Done searches whatever the length, even under three characters; returning false leaves
        // the action unconsumed for default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
          onRefresh(false, false, false, false);
        }
        return false;
      }
    });
    view.findViewById(android.R.id.home).setOnClickListener(this);
    view.findViewById(R.id.clear).setOnClickListener(this);
    return view;
  }

  @Override
  public void onClick(View view)
  {
    // Goes back only while the activity exists and is not already finishing.
    if (view.getId() == android.R.id.home)
    {
      if (getActivity() != null && !getActivity().isFinishing())
      {
        getActivity().onBackPressed();
      }
    }
    else if (view.getId() == R.id.clear)
    {
      // setText("") also fires afterTextChanged with empty text, which clears the list; the two
      // lines below clear it again directly.
      search.setText("");
      wrappers.clear();
      smartRecyclerAdapter.setWrappersForDiffUtil(wrappers);
    }
  }

  /**
   * Blocks the calling thread, a retrieval worker, until both searches finish, then rebuilds the
   * whole list, which the refresh shows on the UI thread. One query is built at a time.
   */
  private synchronized void performQuery()
  {
    // Rows are rebuilt from nothing on each query; synchronized keeps one query's clear and adds
    // from mixing with another's.
    wrappers.clear();
    final List<Future<?>> futures = new ArrayList<Future<?>>();
    final AtomicReference<Contents> videosContent = new AtomicReference<Contents>();
    final AtomicReference<Contents> articlesContent = new AtomicReference<Contents>();
    // Two threads, one for each search submitted below.
    final SmartCommands.SmartThreadPoolExecutor threadPool = new SmartCommands.SmartThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), Executors.defaultThreadFactory());
    // Captured once so both searches use the same text and the check after the waits compares
    // against it.
    final String query = search.getText().toString();
    futures.add(threadPool.submit(new SmartCommands.GuardedCommand<Context>(getContext())
    {

      @Override
      protected void runGuarded()
          throws Exception
      {
        // The false flag's result is shown below as articles.
        final Contents contents = PBLVServices.getInstance().search(query, false);
        articlesContent.set(contents);
      }

      @Override
      public Throwable onThrowable(Throwable throwable)
      {
        // The failure is logged and reported instead of propagating, so articlesContent stays null
        // and its section is skipped.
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
        // The true flag's result is shown below as videos.
        final Contents contents = PBLVServices.getInstance().search(query, true);
        videosContent.set(contents);
      }

      @Override
      public Throwable onThrowable(Throwable throwable)
      {
        reportIssueIfNecessary(throwable);
        return null;
      }
    }));

    // No new tasks accepted; the two submitted searches run to the end and the pool threads then
    // stop.
    threadPool.shutdown();
    // We wait for the thread execution to finish
    for (Future<?> future : futures)
    {
      try
      {
        // Blocks until this search ends; a waiting failure is only logged and the rows are built
        // from whatever was set.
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
    // A query that the text no longer holds, changed or cleared meanwhile, adds nothing.
    if (query.equals(search.getText().toString()) == false)
    {
      return;
    }
    // A header with the result count comes first, e.g. 12 articles format the articles header
    // string with 12, followed by one row per article.
    if (articlesContent.get() != null && articlesContent.get().result != null && !articlesContent.get().result.isEmpty())
    {
      wrappers.add(new VideoWrappers.HeaderVideoWrappers(new VideoWrappers.HeaderItemContainer(getString(R.string.Search_result_articles, articlesContent.get().result.size()), null, HomeFragment.ON_NEWS_HEADER_ACTION, false, ColorSetFactory.createLightHeaderColorSet())));
      for (Content content : articlesContent.get().result)
      {
        wrappers.add(new NewsListWrappers.SmallNewsWrappers(new SpoilerWrapper.ContentSpoilerItem(false,
            content, ColorSetFactory.createLightListColorSet(), Content.ContentCategories.Articles)));
      }
    }
    // Same layout as articles, but each row carries the video category.
    if (videosContent.get() != null && videosContent.get().result != null && !videosContent.get().result.isEmpty())
    {
      wrappers.add(new VideoWrappers.HeaderVideoWrappers(new VideoWrappers.HeaderItemContainer(getString(R.string.Search_result_videos, videosContent.get().result.size()), null, HomeFragment.ON_NEWS_HEADER_ACTION, false, ColorSetFactory.createLightHeaderColorSet())));
      for (Content content : videosContent.get().result)
      {
        wrappers.add(new NewsListWrappers.SmallNewsWrappers(new SpoilerWrapper.ContentSpoilerItem(false,
            content, ColorSetFactory.createLightListColorSet(), Content.ContentCategories.VideosCategories)));
      }
    }
    // The empty-result row is added only when neither search produced items; a changed query
    // returned earlier, leaving the list empty from the clear at the start.
    if (
        (videosContent.get() == null || videosContent.get().result == null || videosContent.get().result.isEmpty()) &&
            (articlesContent.get() == null || articlesContent.get().result == null || articlesContent.get().result.isEmpty())
        )
    {
      wrappers.add(new SearchWrapper.EmptySearchWrapper(getString(R.string.Search_empty)));
    }
  }

  /**
   * Shared by both search tasks: logs at warn level, then passes the throwable to the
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

  @Override
  protected boolean isSwipeToRefreshEnabled()
  {
    // Off because the list depends on the typed text, which the text watcher and the Done action
    // already refresh.
    return false;
  }

  /**
   * The first load, which no query asked for, loads nothing; the refreshes that the text and the
   * Done action start, which load from no cache, run performQuery.
   */
  @Override
  protected void onRetrieveBusinessObjectsCustom()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    if (fromCache == false)
    {
      performQuery();
    }
  }

  /**
   * Analytics marker: search chapter and search result page name, with no sub-chapter, custom
   * variable id 0 and null custom value and type.
   */
  @Override
  public String getChapter()
  {
    return PBLVAnalyticsSender.CHAPTER_SEARCH;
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
    return PBLVAnalyticsSender.SEARCH_RESULT;
  }

  @Override
  public CustomVar.CustomVarType getCustomType()
  {
    return null;
  }
}
