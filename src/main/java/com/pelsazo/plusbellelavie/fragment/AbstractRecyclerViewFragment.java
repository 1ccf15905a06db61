package com.pelsazo.plusbellelavie.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSpanRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.widget.SmartRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment displaying a {@link RecyclerView}.
 * <p/>
 * It purpose is to provide convenient methods for SwipeRefresh feature.
 */
public abstract class AbstractRecyclerViewFragment
    extends PBLVFragment
    implements SwipeRefreshLayout.OnRefreshListener
{

  /**
   * The list of wrappers used in the recycler view
   */
  protected final List<DiffUtilSpanRecyclerViewWrapper<?>> wrappers = new ArrayList<>();

  /**
   * The recycler view GUI component
   */
  protected RecyclerView recyclerView;

  /**
   * A DiffUtil smart recyclerView adapter.
   *
   * @see #wrappers
   */
  protected SmartRecyclerView.PBLVRecyclerAdapter smartRecyclerAdapter;

  /**
   * Set to <code>true</code> when we want to load datas from cache
   */
  protected boolean fromCache = true;

  /**
   * Set to <code>true</code> when we want to load datas from retention cache
   */
  protected boolean fromRetentionOnly = false;

  /**
   * The Swipe to refresh element.
   */
  private SwipeRefreshLayout swipeRefreshLayout;

  /**
   * The layout manager used by the recycler view
   */
  private RecyclerView.LayoutManager layoutManager;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    // The layout returned by the parent must contain R.id.recyclerView and R.id.swipeRefresh, or
    // the casts and calls below fail.
    final View fragmentView = super.onCreateView(inflater, container, savedInstanceState);

    // Initializing the recycler view
    recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
    // Kept in a field because onRefresh scrolls it back to position 0 after a reload.
    layoutManager = getLayoutManager();
    recyclerView.setLayoutManager(layoutManager);

    // Tells the RecyclerView that adapter changes never change its own size, so it does not
    // re-measure itself on each update.
    recyclerView.setHasFixedSize(true);

    // Disabling animation changes
    ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    // Initializing the adapter
    smartRecyclerAdapter = new SmartRecyclerView.PBLVRecyclerAdapter(this.getActivity());

    // Must stay before setAdapter: RecyclerView refuses to change stable ids once the adapter has
    // observers.
    smartRecyclerAdapter.setHasStableIds(true);

    recyclerView.setAdapter(smartRecyclerAdapter);

    // Initializing the swipe refresh
    swipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swipeRefresh);
    // Stays disabled until onFulfillDisplayObjects, so the gesture cannot start a refresh before
    // the first data is bound.
    swipeRefreshLayout.setEnabled(false);

    return fragmentView;
  }

  @Override
  public final void onRetrieveBusinessObjects()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    // The parent load runs first. This method is final, so subclasses load only through
    // onRetrieveBusinessObjectsCustom.
    super.onRetrieveBusinessObjects();

    onRetrieveBusinessObjectsCustom();
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    super.onFulfillDisplayObjects();

    // Hands the wrappers filled by the subclass to the adapter, which diffs them against the list
    // it already shows.
    smartRecyclerAdapter.setWrappersForDiffUtil(wrappers);

    /*
     * Simulate swipe to refresh enabled
     */
    swipeRefreshLayout.setEnabled(isSwipeToRefreshEnabled());
    // The listener is attached only once data is displayed, together with the enabled state above.
    swipeRefreshLayout.setOnRefreshListener(this);

    // The activity may be gone when this callback runs. Only the app bar step is skipped; the
    // adapter and swipe state are already updated.
    if (getActivity() == null || getActivity().isFinishing() == true)
    {
      return;
    }
    // The app bar belongs to the activity layout and may be absent, so null is tolerated.
    final AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
    if (appBarLayout != null)
    {
      appBarLayout.setExpanded(true, true);
    }
  }

  @Override
  public void onRefresh()
  {
    // A user swipe always reloads without cache or retention, shows the header spinner and returns
    // to the top.
    onRefresh(false, false, true, true);
  }

  protected abstract void onRetrieveBusinessObjectsCustom()
      throws LifeCycle.BusinessObjectUnavailableException;

  /**
   * Provides the instance of the {@link RecyclerView.LayoutManager} that will be used. Can be overriden in children
   * classes.
   * <p/>
   * By default, uses a {@link LinearLayoutManager}.
   */
  protected RecyclerView.LayoutManager getLayoutManager()
  {
    return new LinearLayoutManager(getContext());
  }

  /**
   * A handler that is called when the "Pull to refresh" gesture has been performed by the user.
   * <p/>
   * Basically, it will refresh the cache and display objects presently in the screen. All the contents are then refreshed. It can be overriden
   * in children classes.
   *
   * @param fromRetentionOnly       <code>true</code> if we only force the refresh from the retention cache
   * @param fromCache               <code>true</code> if the datas should be loaded from cache
   * @param scrollToFirstPosition   if <code>true</code> the screen scrolls back to the first item
   */
  protected void onRefresh(final boolean fromRetentionOnly, final boolean fromCache, final boolean displaySmallLoadingInHeader, final boolean scrollToFirstPosition)
  {
    // Skips the aggregate's full loading view for the next load, so progress shows only through
    // the swipe spinner, if requested.
    getAggregate().getLoadingErrorAndRetryAggregate().doNotDisplayLoadingViewNextTime();
    // Subclasses read these flags in onRetrieveBusinessObjectsCustom, so they must be set before
    // the reload starts.
    this.fromCache = fromCache;
    this.fromRetentionOnly = fromRetentionOnly;
    // Disabled during the reload so a second swipe cannot start an overlapping refresh; the
    // callback below enables it again when the screen allows swipe to refresh.
    swipeRefreshLayout.setEnabled(false);
    swipeRefreshLayout.setRefreshing(displaySmallLoadingInHeader);
    refreshBusinessObjectsAndDisplay(true, new Runnable()
    {
      @Override
      public void run()
      {
        // Runs once the reload has finished. Rebinding lets the adapter diff the new wrappers
        // against the old ones.
        smartRecyclerAdapter.setWrappersForDiffUtil(wrappers);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(isSwipeToRefreshEnabled());
        if (scrollToFirstPosition == true)
        {
          layoutManager.scrollToPosition(0);
        }
      }
    }, true);
  }

  /**
   * Can be overriden to know if the swipe to refresh is enabled.
   * <p/>
   * Default is set to <code>true</code>
   *
   * @return <code>true</code> if the swipe to refresh is enabled
   */
  protected boolean isSwipeToRefreshEnabled()
  {
    return true;
  }

}
