/*
 * Turns an incoming link URI into an intent for the matching screen, launches it, then finishes
 * itself. DeepLink.getDeepLink classifies the URI, onRetrieveBusinessObjects builds the target
 * intent with buildNewIntent, and onFulfillDisplayObjects starts it. MainActivity is reused for
 * tab targets and put under any other screen, and unknown or unusable links fall back to
 * MainActivity. Video category links look up their title and URL among the tags returned by the
 * services layer.
 */
package com.pelsazo.plusbellelavie;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.cache.Values;
import com.smartnsoft.droid4me.support.v7.app.SmartAppCompatActivity;
import com.pelsazo.plusbellelavie.app.PBLVActivityAggregate;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.fragment.BaseArticleFragment;
import com.pelsazo.plusbellelavie.fragment.VideosCategoriesFragment;
import com.pelsazo.plusbellelavie.ws.PBLVServices;

/**
 * This activity will analyse the deeplink and dispatch the user to the corresponding activity.
 */
public final class DeeplinkDispatcherActivity
    extends SmartAppCompatActivity<PBLVActivityAggregate>
{

  /**
   * The enumeration of the known deeplinks.
   */
  public enum DeepLink
  {
    // Deeplinks
    //
    Home("pblv://home"),
    News("pblv://news"),
    Videos("pblv://videos"),
    Community("pblv://community"),
    /**
     * Prefix entry: any link that starts with this value, such as one followed by a content
     * identifier, matches.
     */
    Article("pblv://article/"),
    /**
     * Whatever follows this prefix in the link is taken as the address of the web page.
     */
    InternalBrowser("pblv://internal_browser/"),

    // App links
    //
    HomeAppLink(APP_LINK_SCHEME + "home"),
    NewsAppLink(APP_LINK_SCHEME + "news"),
    VideosAppLink(APP_LINK_SCHEME + "videos"),
    VideosIndiscretionAppLink(APP_LINK_SCHEME + "videos/indiscretions"),
    VideosTeaserAppLink(APP_LINK_SCHEME + "videos/bande-annonce"),
    VideosNewsAppLink(APP_LINK_SCHEME + "videos/news"),
    VideosBonusAppLink(APP_LINK_SCHEME + "videos/bonus"),
    VideosEssentialAppLink(APP_LINK_SCHEME + "videos/essentiels"),
    /**
     * These two are rarely matched literally; getDeepLink reports Article instead for a link whose
     * last segment holds a positive numeric identifier.
     */
    ArticleIdAppLink(APP_LINK_SCHEME + "news/?"),
    VideoIdAppLink(APP_LINK_SCHEME + "videos/?"),
    CommunityAppLink(APP_LINK_SCHEME + "community"),
    // If the value is not known or not defined
    Unknown("");

    public final String deepLink;

    private DeepLink(String deepLink)
    {
      this.deepLink = deepLink;
    }

    @Override
    public final String toString()
    {
      return this.deepLink;
    }

    public static DeepLink getDeepLink(Uri uri)
    {
      final String deepLink = uri.toString();
      if (TextUtils.isEmpty(deepLink) == false)
      {
        for (DeepLink itemDeepLink : values())
        {
          // The empty value of Unknown does not start with the scheme and never equals a non-empty
          // link, so the loop never returns Unknown.
          if (itemDeepLink.deepLink.startsWith(NOTIFICATION_SCHEME))
          {
            if (deepLink.startsWith(itemDeepLink.toString()))
            {
              return itemDeepLink;
            }
            continue;
          }
          // app links have to match exactly
          if (itemDeepLink.toString().equals(deepLink))
          {
            return itemDeepLink;
          }
          else if (itemDeepLink == ArticleIdAppLink || itemDeepLink == VideoIdAppLink)
          {
            // handle app links whose last path segment starts with the content identifier, followed by a dash
            final String lastPathSegment = uri.getLastPathSegment();
            // The segment must be digits, optionally followed by a dash and anything, e.g. "4521"
            // or "4521-title"; anything else, or a missing segment, gives 0. Only the last segment
            // is tested, so any link with such a segment that matched nothing earlier is
            // classified as Article, whatever its path.
            final long id = lastPathSegment != null && lastPathSegment.matches("[0-9]+(-.*)?") ? Long.valueOf(lastPathSegment.split("-")[0]) : 0;
            if (id > 0)
            {
              return Article;
            }
          }
        }
      }
      return Unknown;
    }
  }

  private final static String NOTIFICATION_SCHEME = "pblv://";

  private final static String APP_LINK_SCHEME = "https://www.soap-series.example/";

  private static String CURRENT_SCHEME = NOTIFICATION_SCHEME;

  /**
   * Built in onRetrieveBusinessObjects and consumed in onFulfillDisplayObjects; null when there is
   * no URI or the link is not handled.
   */
  private Intent intent;

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (log.isDebugEnabled())
    {
      log.debug("<> DeeplinkDispatcherActivity");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRetrieveBusinessObjects()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    final Uri uri = getIntent().getData();
    if (uri != null)
    {
      intent = buildNewIntent(this, uri);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRetrieveDisplayObjects()
  {
    // Do nothing
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSynchronizeDisplayObjects()
  {
    // Do nothing
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onFulfillDisplayObjects()
  {
    // An unhandled or absent link still lands the user on the main screen.
    if (intent == null)
    {
      startActivity(new Intent(this, MainActivity.class));
    }
    else
    {
      if (intent.getComponent().getClassName().equals(MainActivity.class.getName()) == true)
      {
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought back and receives the
        // extras through onNewIntent, which selects the requested tab.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
      }
      else
      {
        // Other screens are launched on top of a fresh MainActivity, so going back from them leads
        // to the main screen.
        startActivities(new Intent[] { new Intent(this, MainActivity.class), intent });
      }
    }
    // Finishing keeps the dispatcher out of the back stack.
    finish();
  }

  /**
   * Analyse the {@link Uri} parameter to determine which deeplink it is and then, which {@link Intent} to open.
   *
   * @param context
   *          this current {@link Context}
   * @param uri
   *          the deeplink that the user can go to
   * @return the {@link Intent} to open. Null if the deeplink is not handled
   */
  private Intent buildNewIntent(Context context, Uri uri)
  {
    if (uri != null)
    {
      final Bundle bundle = new Bundle();
      // Stays null for the unhandled cases, which makes the method return null.
      Class<?> intentTo = null;

      DeepLink deepLink = DeepLink.getDeepLink(uri);
      switch (deepLink)
      {
      case Community:
      case CommunityAppLink:
        bundle.putSerializable(MainActivity.TAB_TO_OPEN_EXTRA, MainActivity.Tab.Community);
        intentTo = MainActivity.class;
        break;

      case News:
      case NewsAppLink:
        bundle.putSerializable(MainActivity.TAB_TO_OPEN_EXTRA, MainActivity.Tab.News);
        intentTo = MainActivity.class;
        break;

      case Home:
      case HomeAppLink:
        intentTo = MainActivity.class;
        break;

      case Videos:
      case VideosAppLink:
        bundle.putSerializable(MainActivity.TAB_TO_OPEN_EXTRA, MainActivity.Tab.Videos);
        intentTo = MainActivity.class;
        break;

      case VideosIndiscretionAppLink:
      case VideosTeaserAppLink:
      case VideosNewsAppLink:
      case VideosBonusAppLink:
      case VideosEssentialAppLink:
      {
        // i.e. the "videos/indiscretions" app link
        String pageName = "";
        String pageUrl = "";
        try
        {
          // Takes the first tag whose url ends the app link string and uses its complete URL and
          // label; when none matches, an empty title and URL are sent.
          for (Content itemData : PBLVServices.getInstance().getTags(false, true).result)
          {
            if (deepLink.toString().endsWith(itemData.url))
            {
              pageUrl = itemData.url_complete;
              pageName = itemData.label;
              break;
            }
          }
          bundle.putSerializable(VideosCategoriesFragment.VIDEOS_CATEGORIES_EXTRA, Content.ContentCategories.VideosCategories);
          bundle.putString(VideosCategoriesFragment.PAGE_TITLE_EXTRA, pageName);
          bundle.putString(VideosCategoriesFragment.URL_EXTRA, pageUrl);
        }
        catch (Values.CacheException ex)
        {
          // On a cache failure no category extras are added, yet VideosCategoriesActivity is still
          // opened.
          if (log.isWarnEnabled())
          {
            log.warn("Cannot retrieve the tags");
          }
        }
        intentTo = VideosCategoriesActivity.class;
        break;
      }

      case Article:
      {
        // i.e. pblv://article/<id>

        try
        {
          bundle.putInt(BaseArticleFragment.CONTENT_ID_EXTRA, Integer.valueOf(uri.getLastPathSegment()));
        }
        catch (Exception exception)
        {
          // i.e. app links like news/<id>-<title>

          try
          {
            // Uses the digits before the first dash. A missing segment or a non-numeric prefix
            // throws, and the break in the catch leaves the switch with intentTo still null, so
            // the link is not handled.
            bundle.putInt(BaseArticleFragment.CONTENT_ID_EXTRA, Integer.valueOf(uri.getLastPathSegment().split("-")[0]));
          }
          catch (Exception otherException)
          {
            // No content identifier: the link is not handled
            break;
          }
        }
        intentTo = ArticleActivity.class;
        break;
      }

      case InternalBrowser:
      {
        // i.e. pblv://internal_browser/

        final String webUri = uri.toString().substring(DeepLink.InternalBrowser.toString().length());
        bundle.putString("pageUrlExtra", webUri);
        intentTo = WebViewActivity.class;
        break;
      }

      case Unknown:
      // Exact matches of these two literal values are treated like unknown links.
      case ArticleIdAppLink:
      case VideoIdAppLink:
      default:
      {
        if (log.isDebugEnabled())
        {
          log.debug("Default case, deeplink not registered.");
        }
        break;
      }
      }

      if (intentTo != null)
      {
        Intent intent = new Intent(context, intentTo);
        intent.putExtras(bundle);
        return intent;
      }
    }
    return null;
  }

}
