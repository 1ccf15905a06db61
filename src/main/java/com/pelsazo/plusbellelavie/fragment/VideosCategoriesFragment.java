/*
 * Lists the videos of one content category, given as an argument, in a 12-span recycler grid.
 * VideosOnTop shows the items of the home taxonomy's highlight headline. VideosLast and
 * VideosCategories load 20 contents per page from a taxonomy. A LOAD_MORE_VIDEOS_ACTION broadcast
 * advances the page, drops the trailing load-more item and refreshes without clearing, so the next
 * page is appended. onRefresh resets the page and the list. The color set is chosen during
 * retrieval and used in onFulfillDisplayObjects. Page name and subchapter for AT Internet are also
 * built from the category.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.atinternet.tracker.CustomVar;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.cache.Values;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.PBLVActivity;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender;
import com.pelsazo.plusbellelavie.bo.ColorSetFactory;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.bo.Contents;
import com.pelsazo.plusbellelavie.bo.Headline;
import com.pelsazo.plusbellelavie.wrapper.CommonWrappers;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper;
import com.pelsazo.plusbellelavie.wrapper.VideoWrappers;
import com.pelsazo.plusbellelavie.ws.PBLVServices;

@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.recycler_fragment)
public final class VideosCategoriesFragment
    extends AbstractRecyclerViewFragment
    implements AppPublics.BroadcastListenerProvider, PBLVAnalyticsSender.ATInternetMarker
{

  /**
   * Occurs when the load more items has just been clicked and we need to load more videos.
   */
  public final static String LOAD_MORE_VIDEOS_ACTION = "loadMoreVideosAction";

  /**
   * The extra to send the title of the page.
   */
  public static final String PAGE_TITLE_EXTRA = "pageTitleExtra";

  /**
   * The extra to send the url of the videos category.
   */
  public static final String URL_EXTRA = "urlExtra";

  /**
   * The extra to send the video categories type.
   */
  public static final String VIDEOS_CATEGORIES_EXTRA = "videosCategoriesExtra";

  /**
   * The current page that is displayed (needed to load more videos).
   */
  private int page = 0;

  /**
   * The color set specific to this videos categories.
   */
  private ColorSetFactory.ColorSet colorSet;

  /**
   * Each call builds a new listener whose filter accepts only LOAD_MORE_VIDEOS_ACTION.
   */
  @Override
  public AppPublics.BroadcastListener getBroadcastListener()
  {
    return new AppPublics.BroadcastListener()
    {

      @Override
      public IntentFilter getIntentFilter()
      {
        return new IntentFilter(LOAD_MORE_VIDEOS_ACTION);
      }

      @Override
      public void onReceive(final Intent intent)
      {
        if (LOAD_MORE_VIDEOS_ACTION.equals(intent.getAction()))
        {
          // The page is raised before refreshing so getVideos asks for the next page; for example,
          // after the first load page goes from 0 to 1 and page 1 is requested.
          page++;
          // The load-more item sits at the end of the list, so it is removed to keep it from being
          // stranded between old and new items; retrieval adds a fresh one at the end if more
          // pages remain.
          if (wrappers.get(wrappers.size() - 1) instanceof CommonWrappers.LoadMoreWrappers)
          {
            wrappers.remove(wrappers.size() - 1);
          }
          // The four-argument overload is called directly because the no-argument onRefresh would
          // reset page to 0 and clear the list.
          onRefresh(false, false, false, false);
        }
      }
    };
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    // The title falls back to R.string.videos when no title extra is given; the cast below
    // requires the host activity to be a PBLVActivity.
    final String pageTitle = getArguments().getString(PAGE_TITLE_EXTRA, getString(R.string.videos));
    if (getActivity() != null && !getActivity().isFinishing())
    {
      getAggregate().updateTitle((PBLVActivity) getActivity(), pageTitle);
    }
    return view;
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    // colorSet is only assigned in onRetrieveBusinessObjectsCustom, so this relies on retrieval
    // having run first.
    recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), colorSet.backgroundColorRes));
    super.onFulfillDisplayObjects();
  }

  @Override
  public void onRetrieveBusinessObjectsCustom()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    // The category arrives as a Serializable under VIDEOS_CATEGORIES_EXTRA; without it retrieval
    // stops with BusinessObjectUnavailableException.
    final Content.ContentCategories contentCategories = (Content.ContentCategories) getArguments().getSerializable(VIDEOS_CATEGORIES_EXTRA);
    if (contentCategories == null)
    {
      throw new LifeCycle.BusinessObjectUnavailableException("Missing extra videos categories", new IllegalArgumentException());
    }
    // Only VideosCategories gets the dark color set; every other category gets the light one.
    try
    {

      // Creating the color set
      colorSet = contentCategories == Content.ContentCategories.VideosCategories ? ColorSetFactory.createDarkListColorSet() : ColorSetFactory
          .createLightListColorSet();

      // Scenario : Highlights
      if (contentCategories == Content.ContentCategories.VideosOnTop)
      {
        // Highlights take two calls: find the home taxonomy's headline of type mise_en_avant, then
        // fetch that headline by id and wrap each of its items. No paging or load-more item is
        // used here.
        final Headline homeHeadline = PBLVServices.getInstance()
            .getTaxonomy(fromRetentionOnly, fromCache, PBLVServices.HOME_TAXONOMY)
            .findHeadlineByType(Headline.HeadlineType.mise_en_avant);
        final Headline headline = PBLVServices.getInstance().getHeadline(fromRetentionOnly, fromCache, homeHeadline.id);
        if (headline != null && headline.items != null)
        {
          for (final Headline.HeadlineContent headlineContent : headline.items)
          {
            wrappers.add(new VideoWrappers.OnTopVideosWrappers(new SpoilerWrapper.ContentSpoilerItem(false, headlineContent.content, colorSet,
                Content.ContentCategories.VideosOnTop)));
          }
        }
      }
      else
      {
        // getVideos returns null for VideosLast or VideosCategories only when the category URL is
        // empty; for any other category it also returns null, and nothing is added then.
        final Contents contentsPBLV = getVideos(contentCategories);

        if (contentsPBLV != null && contentsPBLV.result != null)
        {
          for (final Content content : contentsPBLV.result)
          {
            wrappers.add(new VideoWrappers.SmallVideoWrappers(new SpoilerWrapper.ContentSpoilerItem(false, content, colorSet, contentCategories),
                VideoWrappers.SmallVideoWrappers.SmallVideoWrappersLayout.Default));
          }
          // wrappers holds every page loaded so far. With cursor.last 2 and count 45: page 0 gives
          // 20 items (2 > 0, 20 < 45, add), page 1 gives 40 (add), and page 2 gives 45 (2 > 2 is
          // false, stop).
          if (contentsPBLV.cursor != null && contentsPBLV.cursor.last > page && wrappers.size() < contentsPBLV.cursor.count)
          {
            // If we still need some contents (middle of the list), we add the "Load more" item.
            wrappers.add(new CommonWrappers.LoadMoreWrappers(String.valueOf(page)));
          }
        }
      }
    }
    catch (final Values.CacheException exception)
    {
      // Cache failures from the service calls are rethrown in the form the lifecycle framework
      // expects.
      throw new LifeCycle.BusinessObjectUnavailableException(exception);
    }
  }

  @Override
  public void onRefresh()
  {
    // A full reload returns to the first page and empties the list, so items are not appended to
    // stale ones; unlike the load-more path, it passes true as the third flag.
    page = 0;
    wrappers.clear();
    onRefresh(false, false, true, false);
  }

  @Override
  protected RecyclerView.LayoutManager getLayoutManager()
  {
    // The row has 12 spans and each item's width comes from the adapter, so a span size of 12
    // fills a row and 6 takes half.
    final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 12);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
    {
      @Override
      public int getSpanSize(final int position)
      {
        return smartRecyclerAdapter.getSpanSizeForPosition(position);
      }
    });
    return layoutManager;
  }

  @Override
  public String getPageName()
  {
    final Content.ContentCategories contentCategories = (Content.ContentCategories) getArguments().getSerializable(VIDEOS_CATEGORIES_EXTRA);
    if (contentCategories == null)
    {
      return null;
    }
    else
    {
      // For VideosCategories the prefix is stripped from the URL, so
      // "france-3_plus-belle-la-vie_xyz" gives "accueil-videos-xyz"; other categories append their
      // toString().
      return "accueil-videos-"
          + (contentCategories == Content.ContentCategories.VideosCategories ? (getArguments().getString(URL_EXTRA, null).replace("france-3_plus-belle-la-vie_",
          "")) : contentCategories.toString());
    }
  }

  @Override
  public String getSubChapter()
  {
    final Content.ContentCategories contentCategories = (Content.ContentCategories) getArguments().getSerializable(VIDEOS_CATEGORIES_EXTRA);
    if (contentCategories == null)
    {
      return null;
    }
    else
    {
      // Unlike getPageName, the subchapter keeps the full category URL.
      return contentCategories == Content.ContentCategories.VideosCategories ? getArguments().getString(URL_EXTRA, null) : contentCategories.toString();
    }
  }

  private Contents getVideos(final Content.ContentCategories contentCategories)
      throws Values.CacheException
  {
    if (contentCategories == Content.ContentCategories.VideosLast)
    {
      // Both taxonomy requests ask for 20 items at the current page, with null as the fourth
      // argument.
      return PBLVServices.getInstance()
          .getTaxonomyContent(fromRetentionOnly, fromCache, PBLVServices.LAST_VIDEOS_TAXONOMY, null, 20,
              page);
    }
    else if (contentCategories == Content.ContentCategories.VideosCategories)
    {
      // For VideosCategories the URL extra is itself the taxonomy identifier passed to the
      // service.
      final String category = getArguments().getString(URL_EXTRA, null);
      if (!TextUtils.isEmpty(category))
      {
        return PBLVServices.getInstance()
            .getTaxonomyContent(fromRetentionOnly, fromCache, category, null, 20,
                page);
      }

    }
    return null;
  }

  /**
   * This screen reports no custom variable: null value, id 0 and null type.
   */
  @Override
  public String getCustomVarValue()
  {
    return null;
  }

  @Override
  public int getCustomVarId()
  {
    return 0;
  }

  @Override
  public CustomVar.CustomVarType getCustomType()
  {
    return null;
  }

  @Override
  public String getChapter()
  {
    return PBLVAnalyticsSender.CHAPTER_VIDEOS;
  }
}
