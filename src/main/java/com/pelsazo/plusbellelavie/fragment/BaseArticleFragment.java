/*
 * Shows one article or video screen. onRetrieveBusinessObjects loads the content whose id is in
 * the fragment arguments and fills the wrapper list: a header for articles, the detail section,
 * then a "see others" list of related items. onFulfillDisplayObjects then gives those wrappers to
 * the adapter and, for SiVideo replays, passes the video id to the inherited player. The loaded
 * content is the shared state read by the share action and by every analytics getter, so those
 * give their real answers only after retrieval. A broadcast listener opens Dailymotion links in a
 * web view and flips the screen orientation when the player display changes. WebViews created by
 * the detail wrapper are collected here and destroyed in onDestroy.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.atinternet.tracker.CustomVar;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.cache.Values;
import com.smartnsoft.recyclerview.adapter.SmartRecyclerAdapter;
import com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.PBLVActivity;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender;
import com.pelsazo.plusbellelavie.bo.ColorSetFactory;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.bo.Contents;
import com.pelsazo.plusbellelavie.player.PBLVPlayer;
import com.pelsazo.plusbellelavie.wrapper.ArticleWrappers;
import com.pelsazo.plusbellelavie.wrapper.NewsListWrappers;
import com.pelsazo.plusbellelavie.wrapper.SpoilerWrapper;
import com.pelsazo.plusbellelavie.wrapper.VideoWrappers;
import com.pelsazo.plusbellelavie.ws.PBLVServices;
import com.pelsazo.plusbellelavie.ws.TimeKeeper;

import fr.telrobex.player.core.init.FtvVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * The base fragment that displays an article/video.
 * <p/>
 * It provides overall common behaviours.
 */
public abstract class BaseArticleFragment
    extends BasePlayerFragment
    implements AppPublics.BroadcastListenerProvider, PBLVAnalyticsSender.ATInternetMarker, PBLVPlayer.ShareOnClickListener
{

  /**
   * The arguments key that defined the item identifier
   */
  public static final String CONTENT_ID_EXTRA = "contentIdExtra";

  /**
   * The arguments key that defined the item type
   */
  public static final String CONTENT_TYPE_EXTRA = "contentTypeExtra";

  /**
   * Broadcast action handled by the listener below; its intent carries the Dailymotion id under
   * VIDEO_ARTICLE_SID_EXTRA.
   */
  public static final String OPEN_DAILYMOTION_VIDEO_LINK_ACTION = "openDailymotionVideoLinkAction";

  public static final String VIDEO_ARTICLE_SID_EXTRA = "videoArticleSidExtra";

  /**
   * Broadcast action whose receipt toggles the requested screen orientation between sensor
   * portrait and sensor landscape.
   */
  public static final String ON_FTV_PLAYER_DISPLAY_HAS_CHANGED_ACTION = "onFtvPlayerDisplayHasChangedAction";

  public static final String ON_FTV_PLAYER_DISPLAY_HAS_CHANGED_EXTRA = "onFtvPlayerDisplayHasChangedExtra";

  /**
   * Optional argument holding a string resource id, passed to the activity's updateTitle when the
   * view is created.
   */
  public static final String SCREEN_TITLE_EXTRA = "screenTitleExtra";

  /**
   * The list of wrappers for the screen contents
   */
  private final List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<>();

  /**
   * Created in onCreateView but attached to the recycler view only in onFulfillDisplayObjects,
   * once the wrappers are filled.
   */
  private SmartRecyclerAdapter smartRecyclerAdapter;
  /**
   * The list of webViews used in the screen
   */
  private final List<WebView> webViews = new ArrayList<>();
  /**
   * The player container
   */
  private View playerViewContainer;
  private RecyclerView recyclerView;
  /**
   * Origin of the media, read at retrieval; only SiVideo replays are loaded into the embedded
   * player, while Dailymotion videos go through a web view.
   */
  private Content.ContentMedia.Media.SiOrigin siOrigin;
  /**
   * Set only for a replay or a Dailymotion origin, so it stays null otherwise and the player is
   * not fed.
   */
  private String siId;
  private boolean hasAvailableReplayVersion;
  private boolean hasDTRorDTOVersion;
  private Content content;

  @Override
  public AppPublics.BroadcastListener getBroadcastListener()
  {

    // A new listener is built on each call; it filters on exactly the two actions declared above.
    return new AppPublics.BroadcastListener()
    {
      @Override
      public IntentFilter getIntentFilter()
      {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BaseArticleFragment.OPEN_DAILYMOTION_VIDEO_LINK_ACTION);
        intentFilter.addAction(BaseArticleFragment.ON_FTV_PLAYER_DISPLAY_HAS_CHANGED_ACTION);
        return intentFilter;
      }

      @Override
      public void onReceive(final Intent intent)
      {
        // The Dailymotion id is formatted into the player URL resource before being opened in a
        // web view.
        if (BaseArticleFragment.OPEN_DAILYMOTION_VIDEO_LINK_ACTION.equals(intent.getAction()) == true)
        {
          final String localDailymotionId = intent.getStringExtra(BaseArticleFragment.VIDEO_ARTICLE_SID_EXTRA);

          BaseArticleFragment.this
              .openWebview(0, BaseArticleFragment.this.getResources().getString(R.string.dailymotionPlayerUrl, localDailymotionId), true, true);
        }
        else if (BaseArticleFragment.ON_FTV_PLAYER_DISPLAY_HAS_CHANGED_ACTION.equals(intent.getAction()) == true)
        {
          final boolean hasChanged = intent.getBooleanExtra(BaseArticleFragment.ON_FTV_PLAYER_DISPLAY_HAS_CHANGED_EXTRA, false);

          // Toggles the requested orientation
          if (BaseArticleFragment.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
          {
            // Currently landscape, so portrait is requested; the sensor variants still allow
            // either way up within that orientation.
            BaseArticleFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
          }
          else
          {
            BaseArticleFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
          }
        }
      }
    };

  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    // Needed so onCreateOptionsMenu is called and the share item appears in the toolbar.
    setHasOptionsMenu(true);

    final View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

    // The host activity must be a PBLVActivity for this cast to hold.
    if (getArguments().containsKey(SCREEN_TITLE_EXTRA) == true)
    {
      ((PBLVActivity) getActivity()).updateTitle(getArguments().getInt(SCREEN_TITLE_EXTRA));
    }
    playerViewContainer = fragmentView.findViewById(R.id.playerViewContainer);

    // Articles hide the player area; the video variant keeps it visible for the embedded player.
    if (isArticleFragmentInstance() == true)
    {
      playerViewContainer.setVisibility(View.GONE);
    }
    else
    {
      playerViewContainer.setVisibility(View.VISIBLE);
    }

    recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    smartRecyclerAdapter = new SmartRecyclerAdapter(getActivity());

    return fragmentView;
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    final MenuItem shareItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.share);
    shareItem.setIcon(R.drawable.ic_share);
    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(final MenuItem item)
      {
        // The view argument is not read by the share handler, so null is passed from the menu
        // item.
        onShareOnClickListener(null);
        return true;
      }
    });
  }

  @Override
  public void onRetrieveBusinessObjects()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    super.onRetrieveBusinessObjects();

    // Without an id nothing can be loaded, so the lifecycle reports the screen as unavailable
    // instead of showing an empty list.
    if (getArguments() == null || getArguments().containsKey(BaseArticleFragment.CONTENT_ID_EXTRA) == false)
    {
      throw new LifeCycle.BusinessObjectUnavailableException("The video id is missing");
    }
    final int contentIdentifier = getArguments().getInt(BaseArticleFragment.CONTENT_ID_EXTRA);
    try
    {
      // One timestamp is taken so both availability checks below judge the content at the same
      // instant.
      final long timestamp = TimeKeeper.getInstance().getNowInMillis();

      content = PBLVServices.getInstance().getContent(contentIdentifier);

      hasAvailableReplayVersion = content.hasReplayVersion(timestamp);
      hasDTRorDTOVersion = content.hasDTRorDTOVersion(timestamp);

      siOrigin = content.getOrigin();

      if (hasAvailableReplayVersion == true || siOrigin == Content.ContentMedia.Media.SiOrigin.Dailymotion)
      {
        siId = content.getSiId();
      }

      // The header with replay and DTR/DTO flags is added only for articles; videos show the
      // player instead.
      if (isArticleFragmentInstance() == true)
      {
        wrappers.add(new ArticleWrappers.HeaderArticleWrapper(new ArticleWrappers.HeaderArticle(content, hasAvailableReplayVersion, hasDTRorDTOVersion)));
      }
      wrappers.add(new ArticleWrappers.ArticleDetailWrappers(content, webViews));
    }
    catch (Values.CacheException exception)
    {
      // A failure on the main content fails the whole screen, unlike the related list below, whose
      // failures are only logged and reported.
      throw new LifeCycle.BusinessObjectUnavailableException("Cannot retrieve the content with id '" + contentIdentifier + "'", exception);
    }

    // Content with no tag, or any article, gets a generic list (news articles for articles, latest
    // videos otherwise); tagged videos get items sharing their tag.
    if (TextUtils.isEmpty(content.getTag()) == true || content.contentClass == Content.ContentClass.article)
    {
      try
      {
        final Contents contents;
        if (content.contentClass == Content.ContentClass.article)
        {
          contents = PBLVServices.getInstance().getTaxonomyContent(false, true, PBLVServices.NEWS_TAXONOMY, "article", 4, 0);
        }
        else
        {
          contents = PBLVServices.getInstance().getTaxonomyContent(false, true, PBLVServices.LAST_VIDEOS_TAXONOMY, null, 4, 0);
        }
        if (contents != null && contents.result != null && contents.result.isEmpty() == false)
        {
          wrappers.add(new VideoWrappers.HeaderVideoWrappers(
                  new VideoWrappers.HeaderItemContainer(getString(R.string.articleSeeOthers), null, null, false, ColorSetFactory.createLightHeaderColorSet())));
          // Here count counts only added items, so the loop stops after three; skipping the
          // current content still lets it reach three when that content is among the results.
          int count = 0;
          for (final Content iterContent : contents.result)
          {
            if (count >= 3)
            {
              break;
            }
            if (content.id != iterContent.id)
            {
              wrappers.add(new NewsListWrappers.SmallNewsWrappers(new SpoilerWrapper.ContentSpoilerItem(false, iterContent, ColorSetFactory.createLightHeaderColorSet(), Content.ContentCategories.Articles)));
              count++;
            }
          }
        }
      }
      catch (final Values.CacheException exception)
      {
        // The related list is optional, so the error is logged and reported while the main content
        // still displays.
        if (log.isWarnEnabled())
        {
          log.warn("Cannot retrieve last articles or videos for the content with id '" + contentIdentifier + "'", exception);
        }
        ActivityController.getInstance().getExceptionHandler().reportIssueIfNecessary(
                true,
                new LifeCycle.BusinessObjectUnavailableException("Cannot retrieve last articles or videos for the content with id '" + contentIdentifier + "'",
                        exception));
      }
    }
    else
    {
      try
      {
        final Contents contents = PBLVServices.getInstance().getTaxonomyContent(false, true, content.getTag(), null, 4, 0);
        if (contents != null && contents.result != null && contents.result.isEmpty() == false)
        {
          wrappers.add(new VideoWrappers.HeaderVideoWrappers(
                  new VideoWrappers.HeaderItemContainer(getString(R.string.articleSeeOthers), null, null, false, ColorSetFactory.createLightHeaderColorSet())));
          int count = 0;
          for (final Content iterContent : contents.result)
          {
            // Here count grows on every result, so only the first four entries are considered and
            // the one equal to the current content is skipped; four other results give four items,
            // three if the current one is among them.
            if (count < 4 && content.id != iterContent.id)
            {
              wrappers.add(new NewsListWrappers.SmallNewsWrappers(new SpoilerWrapper.ContentSpoilerItem(false, iterContent, ColorSetFactory.createLightHeaderColorSet(), Content.ContentCategories.Articles)));
            }
            count++;
          }
        }
      }
      catch (final Values.CacheException exception)
      {
        if (log.isWarnEnabled())
        {
          log.warn("Cannot retrieve the 'à voir aussi' section for the content with id '" + contentIdentifier + "'", exception);
        }
        ActivityController.getInstance().getExceptionHandler().reportIssueIfNecessary(
                true,
                new LifeCycle.BusinessObjectUnavailableException("Cannot retrieve the 'à voir aussi' section for the content with id '" + contentIdentifier + "'",
                        exception));
      }
    }
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    super.onFulfillDisplayObjects();

    // player comes from the parent fragment and can be null, so each use is guarded.
    if (player != null)
    {
      player.setShareOnClickListener(this);
    }

    // Wrappers are set before attaching the adapter, so the recycler view first binds the full
    // list.
    smartRecyclerAdapter.setWrappers(wrappers);
    recyclerView.setAdapter(smartRecyclerAdapter);

    // Only a SiVideo replay with a non-empty id is loaded into the embedded player; Dailymotion
    // content is opened through the broadcast and a web view.
    if (player != null && hasAvailableReplayVersion == true && TextUtils.isEmpty(siId) == false && siOrigin == Content.ContentMedia.Media.SiOrigin.SiVideo)
    {
      player.setVideo(FtvVideo.createFromId(siId));
    }
  }

  @Override
  public void onDestroy()
  {
    // Every WebView created by the detail wrapper is destroyed and the list cleared; the finally
    // block makes sure super.onDestroy runs even if a destroy throws.
    try
    {
      for (final WebView webView : webViews)
      {
        webView.destroy();
      }
      webViews.clear();
    }
    finally
    {
      super.onDestroy();
    }
  }

  @Override
  public String getContentSlug()
  {
    // Null until retrieval has loaded the content.
    if (content != null)
    {
      return content.slug;
    }
    return null;
  }

  @Override
  public void onShareOnClickListener(final View view)
  {
    // Does nothing before the content and its class are known.
    if (content != null && content.contentClass != null)
    {
      /*
       * Recording the event in ATInternet
       */
      final Bundle eventBundle = new Bundle();
      eventBundle.putString(PBLVAnalyticsSender.CHAPTER_EXTRA, PBLVAnalyticsSender.CHAPTER_SOCIAL_SHARING);
      // Articles are tagged with the article sub chapter, any other class with the video one.
      eventBundle.putString(PBLVAnalyticsSender.SUB_CHAPTER_EXTRA, this.content.contentClass == Content.ContentClass.article ? PBLVAnalyticsSender.SUB_CHAPTER_ARTICLE : PBLVAnalyticsSender.SUB_CHAPTER_VIDEO);
      eventBundle.putSerializable(PBLVAnalyticsSender.GESTURE_TYPE_EXTRA, PBLVAnalyticsSender.ATInternetGestureType.sendExit);
      getAggregate().getAnalyticsSender().logEvent(getContext(), getContentSlug(), eventBundle);

      final ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(getActivity());
      intentBuilder.setType("text/plain");
      intentBuilder.setText(getResources()
              .getString(this.content.contentClass == Content.ContentClass.article ? R.string.sharedArticleUrl : R.string.sharedVideoUrl, this.content.title,
                      this.content.id, this.content.slug));
      final Intent sendIntent = intentBuilder.getIntent();
      // Starting only when some activity resolves the text/plain intent avoids an
      // ActivityNotFoundException on devices without a share target.
      if (sendIntent.resolveActivity(getContext().getPackageManager()) != null)
      {
        startActivity(sendIntent);
      }
    }
  }

  @Override
  public int getCustomVarId()
  {
    // Season content uses custom variable 2, all other content variable 1; e.g. season 3 gives id
    // 2 with value "3".
    return content.season > 0 ? 2 : 1;
  }

  @Override
  public String getCustomVarValue()
  {
    // Season takes precedence, then article class, then the lowercased tag, so an article of
    // season 2 reports "2", not "8".
    if (content.season > 0)
    {
      return String.valueOf(content.season);
    }
    if (content.contentClass == Content.ContentClass.article)
    {
      return "8";
    }

    // Tags match case-insensitively; e.g. "Bonus" becomes "bonus" and maps to "7", and any tag not
    // listed falls through to "0".
    final String tag = content.getTag().toLowerCase();
    if ("indiscretions".equals(tag))
    {
      return "1";
    }
    if ("episodes-integraux".equals(tag))
    {
      return "2";
    }
    if ("bande-annonces".equals(tag))
    {
      return "3";
    }
    if ("essentiels".equals(tag))
    {
      return "4";
    }
    if ("premieres-minutes".equals(tag))
    {
      return "5";
    }
    if ("primes".equals(tag))
    {
      return "6";
    }
    if ("bonus".equals(tag))
    {
      return "7";
    }
    if ("indiscretions".equals(tag))
    {
      return "1";
    }
    if ("articles".equals(tag))
    {
      return "8";
    }
    if ("mode & deco".equals(tag))
    {
      return "9";
    }
    // Unknown tag
    return "0";
  }

  @Override
  public CustomVar.CustomVarType getCustomType()
  {
    return CustomVar.CustomVarType.App;
  }

  @Override
  public String getSubChapter()
  {
    // A category passed in the arguments wins; categories without a case here fall through to the
    // content tag.
    if (getArguments() != null && getArguments().containsKey(CONTENT_TYPE_EXTRA) == true)
    {
      final Content.ContentCategories category = (Content.ContentCategories) getArguments().getSerializable(CONTENT_TYPE_EXTRA);

      switch (category)
      {
        case Articles:
          return PBLVAnalyticsSender.SUB_CHAPTER_ARTICLES;
        case VideosOnTop:
          return PBLVAnalyticsSender.SUB_CHAPTER_VIDEOS_ON_TOP;
        case VideosLast:
          return PBLVAnalyticsSender.SUB_CHAPTER_VIDEOS_LAST;
        default:
          break;
      }
    }
    if (content != null)
    {
      return content.getTag();
    }
    return null;
  }

  @Override
  public String getChapter()
  {
    if (content != null)
    {
      // Video content maps to the videos chapter and every other class to the news chapter.
      return content.contentClass == Content.ContentClass.video ? PBLVAnalyticsSender.CHAPTER_VIDEOS : PBLVAnalyticsSender.CHAPTER_NEWS;
    }
    return null;
  }

  @Override
  public String getPageName()
  {
    final StringBuilder pageName = new StringBuilder();
    // The prefix comes from the category argument when it has a case below.
    if (getArguments() != null && getArguments().containsKey(CONTENT_TYPE_EXTRA) == true)
    {
      final Content.ContentCategories category = (Content.ContentCategories) getArguments().getSerializable(CONTENT_TYPE_EXTRA);

      switch (category)
      {
        case Articles:
          pageName.append("article-");
          break;
        case VideosOnTop:
          pageName.append("video-videos-a-la-une-");
          break;
        case VideosLast:
          pageName.append("video-dernieres-videos-");
          break;
        default:
          break;
      }
    }
    // Without a category prefix, one is derived from the content; e.g. a video tagged "bonus" with
    // slug "x" gives "video-bonus-x", an article gives "article-x".
    if (content != null && pageName.length() == 0)
    {
      if (content.contentClass == Content.ContentClass.video)
      {
        pageName.append("video-").append(content.getTag()).append('-');
      }
      else
      {
        pageName.append("article-");
      }
    }
    // The slug is always appended; e.g. VideosLast with slug "x" gives "video-dernieres-videos-x".
    return pageName.append(content.slug).toString();
  }

  @Override
  public boolean isBusinessObjectNeededForTag()
  {
    // Always true for this screen.
    return true;
  }

}
