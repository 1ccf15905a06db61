/*
 * Hosts the four main screens behind a bottom navigation bar and switches the displayed fragment
 * whenever an item is selected, by the user or by code. A tab requested through TAB_TO_OPEN_EXTRA,
 * at creation or through onNewIntent, is applied by selecting the matching bar item, which runs
 * the same selection listener. Broadcasts from the home screen either switch tabs or open video
 * category and news category screens. Returning from a news category screen can show the rating
 * dialog when the rating manager allows it. The options menu opens search and settings.
 */
package com.pelsazo.plusbellelavie;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.IdRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.app.PBLVActivityAggregate;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.fragment.CommunityFragment;
import com.pelsazo.plusbellelavie.fragment.HomeFragment;
import com.pelsazo.plusbellelavie.fragment.NewsListFragment;
import com.pelsazo.plusbellelavie.fragment.PBLVFragment;
import com.pelsazo.plusbellelavie.fragment.RatingManager;
import com.pelsazo.plusbellelavie.fragment.VideoListFragment;
import com.pelsazo.plusbellelavie.fragment.VideosCategoriesFragment;
import com.pelsazo.plusbellelavie.widget.BottomNavigationViewHelper;
import com.pelsazo.plusbellelavie.widget.dialog.RatingDialog;
import com.pelsazo.plusbellelavie.wrapper.VideoWrappers;

/**
 * This activity is the first one shown in the application, and is a container for a {@link BottomNavigationView} allowing the user to navigate
 * through the main application parts:
 * <ul>
 * <li>{@code Home}</li>
 * <li>{@code News}</li>
 * <li>{@code Videos}</li>
 * <li>{@code Community}</li>
 * </ul>
 */
@ActivityAnnotations.ActivityAnnotation(contentViewIdentifier = R.layout.bottom_navigationview_activity, fragmentClass = HomeFragment.class, fragmentContainerIdentifier = R.id.fragmentContainer, toolbarIdentifier = R.id.toolbar, actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsDrawer, actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle)
public final class MainActivity
    extends PBLVActivity
    implements BottomNavigationView.OnNavigationItemSelectedListener, AppPublics.BroadcastListenerProvider
{

  public static final String LAST_USER_APP_OPENING_TIMESTAMP = "lastUserAppOpenningTimestamp";

  private AppBarLayout appBarLayout;

  /**
   * The object responsible of chaging the main content pane whenever the user requests a new window from the bottom {@link BottomNavigationView}.
   */
  private BottomNavigationView bottomNavigationView;

  private boolean displayDialog;

  public final static String TAB_TO_OPEN_EXTRA = "tabToOpenExtra";

  public enum Tab
  {
    Home,
    News,
    Videos,
    Community
  }

  /**
   * A new listener is returned on each call; its filter covers the five home header actions, and
   * onReceive dispatches on the action name.
   */
  @Override
  public AppPublics.BroadcastListener getBroadcastListener()
  {
    return new AppPublics.BroadcastListener()
    {

      @Override
      public IntentFilter getIntentFilter()
      {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HomeFragment.ON_TOP_VIDEOS_HEADER_ACTION);
        intentFilter.addAction(HomeFragment.ON_NEWS_HEADER_ACTION);
        intentFilter.addAction(HomeFragment.ON_LAST_VIDEO_HEADER_ACTION);
        intentFilter.addAction(HomeFragment.ON_CATEGORY_VIDEO_HEADER_ACTION);
        intentFilter.addAction(HomeFragment.ON_CATEGORY_NEWS_ACTION);
        return intentFilter;
      }

      @Override
      public void onReceive(Intent intent)
      {
        if (HomeFragment.ON_TOP_VIDEOS_HEADER_ACTION.equals(intent.getAction()))
        {
          // Switches to the videos list and highlights its bar item. The helper replaces the
          // fragment before selecting, so the selection listener does not replace it a second
          // time.
          checkCurrentFragmentAndReplaceAndUpdateBottomNavigationView(VideoListFragment.class, R.id.menu_videos);
        }
        else if (HomeFragment.ON_NEWS_HEADER_ACTION.equals(intent.getAction()))
        {
          checkCurrentFragmentAndReplaceAndUpdateBottomNavigationView(NewsListFragment.class, R.id.menu_news);
        }
        else if (HomeFragment.ON_LAST_VIDEO_HEADER_ACTION.equals(intent.getAction()))
        {
          // Opens the latest videos screen, forwarding only the page title from the broadcast.
          final Intent openingLastVideoIntent = new Intent(MainActivity.this, VideosCategoriesActivity.class);
          openingLastVideoIntent.putExtra(VideosCategoriesFragment.PAGE_TITLE_EXTRA, intent.getStringExtra(VideosCategoriesFragment.PAGE_TITLE_EXTRA));
          openingLastVideoIntent.putExtra(VideosCategoriesFragment.VIDEOS_CATEGORIES_EXTRA, Content.ContentCategories.VideosLast);
          startActivity(openingLastVideoIntent);
        }
        else if (HomeFragment.ON_CATEGORY_VIDEO_HEADER_ACTION.equals(intent.getAction()))
        {
          // Forwards both the page title and the URL from the broadcast, along with the categories
          // mode.
          final Intent openingCategoryVideoIntent = new Intent(MainActivity.this, VideosCategoriesActivity.class);
          openingCategoryVideoIntent.putExtra(VideosCategoriesFragment.PAGE_TITLE_EXTRA, intent.getStringExtra(VideosCategoriesFragment.PAGE_TITLE_EXTRA));
          openingCategoryVideoIntent.putExtra(VideosCategoriesFragment.URL_EXTRA, intent.getStringExtra(VideosCategoriesFragment.URL_EXTRA));
          openingCategoryVideoIntent.putExtra(VideosCategoriesFragment.VIDEOS_CATEGORIES_EXTRA, Content.ContentCategories.VideosCategories);
          startActivity(openingCategoryVideoIntent);
        }
        else if (HomeFragment.ON_CATEGORY_NEWS_ACTION.equals(intent.getAction()))
        {
          // The broadcast carries a ready-made intent. It is started for a result with
          // VideoWrappers.REQUEST_CODE so onActivityResult can offer the rating dialog afterwards.
          final Intent openingCategoryNewsIntent = intent.getParcelableExtra(HomeFragment.OPENING_CATEGORY_NEWS_INTENT_EXTRA);
          startActivityForResult(openingCategoryNewsIntent, VideoWrappers.REQUEST_CODE);
        }
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Search always appears in the bar, and its listener returns true, consuming the click.
    MenuItem menuItemSearch = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.search);
    menuItemSearch.setIcon(R.drawable.ic_search);
    menuItemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    menuItemSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        startActivity(new Intent(MainActivity.this, SearchActivity.class));
        return true;
      }
    });
    MenuItem menuItemSettings = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.settings);
    menuItemSettings.setIcon(R.drawable.ic_settings);
    menuItemSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        // Returning false lets the click go on to the usual menu item handling after settings is
        // started.
        return false;
      }
    });
    menuItemSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRetrieveDisplayObjects()
  {
    super.onRetrieveDisplayObjects();
    // handleIntent and the fragment switching use these views, so this must run before
    // onFulfillDisplayObjects.
    appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
    bottomNavigationView.setOnNavigationItemSelectedListener(this);
    BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onFulfillDisplayObjects()
  {
    super.onFulfillDisplayObjects();
    // Applies a tab requested by the launching intent once the views exist.
    handleIntent(getIntent());
  }

  /**
   * Listener for the {@link BottomNavigationView} which replaces the main fragment when a menu item button is clicked
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item)
  {
    // Unknown item ids change nothing but still return true, which lets the bar show the item as
    // selected.
    if (item.getItemId() == R.id.menu_home)
    {
      checkCurrentFragmentAndReplace(HomeFragment.class);
    }
    else if (item.getItemId() == R.id.menu_news)
    {
      checkCurrentFragmentAndReplace(NewsListFragment.class);
    }
    else if (item.getItemId() == R.id.menu_videos)
    {
      checkCurrentFragmentAndReplace(VideoListFragment.class);
    }
    else if (item.getItemId() == R.id.menu_community)
    {
      checkCurrentFragmentAndReplace(CommunityFragment.class);
    }
    return true;
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // A running instance reached with CLEAR_TOP and SINGLE_TOP switches to the tab asked for by
    // the new intent.
    handleIntent(intent);
  }

  private void handleIntent(Intent intent)
  {
    if (intent.hasExtra(TAB_TO_OPEN_EXTRA))
    {
      // setSelectedItemId behaves like a tap, so it calls onNavigationItemSelected, which performs
      // the fragment change. An intent without this extra keeps the current tab.
      final Tab tabToOpen = (Tab) intent.getSerializableExtra(TAB_TO_OPEN_EXTRA);
      switch (tabToOpen)
      {
      case Home:
        bottomNavigationView.setSelectedItemId(R.id.menu_home);
        break;
      case News:
        bottomNavigationView.setSelectedItemId(R.id.menu_news);
        break;
      case Videos:
        bottomNavigationView.setSelectedItemId(R.id.menu_videos);
        break;
      case Community:
        bottomNavigationView.setSelectedItemId(R.id.menu_community);
        break;
      default:
        break;
      }
    }
  }

  private void checkCurrentFragmentAndReplace(Class<? extends PBLVFragment> fragmentClass)
  {
    // Compares the simple class names of the requested and opened fragments, so reselecting the
    // current tab keeps the existing fragment instead of recreating it.
    if (fragmentClass.getSimpleName().equals(getAggregate().getOpenedFragment().getClass().getSimpleName()) == false)
    {
      getAggregate().replaceFragment(fragmentClass);
      // After a switch, the app bar is expanded and the navigation bar's vertical translation is
      // reset to 0, both animated, so both are fully shown on the new screen.
      appBarLayout.setExpanded(true, true);
      ViewCompat.animate(bottomNavigationView).translationY(0).start();
    }
  }

  private void checkCurrentFragmentAndReplaceAndUpdateBottomNavigationView(Class<? extends PBLVFragment> fragmentClass, @IdRes int bottomBarItemId)
  {
    // Replacing first means the listener fired by setSelectedItemId finds the same fragment
    // already open and does nothing. For example, a top videos broadcast replaces HomeFragment
    // with VideoListFragment once, and then only the menu_videos item is highlighted.
    checkCurrentFragmentAndReplace(fragmentClass);
    bottomNavigationView.setSelectedItemId(bottomBarItemId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // The result code is ignored; only the request code and the rating manager's consent decide
    // whether the dialog is shown.
    if (requestCode == VideoWrappers.REQUEST_CODE && RatingManager.getInstance(this).canDisplayPopup())
    {
      new RatingDialog(this).showDialog();
    }
  }

}
