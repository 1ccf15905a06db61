/*
 * Shows a horizontal, page-snapping carousel of punchline items inside one row of an outer list.
 * The outer wrapper holds the whole list of ContentSpoilerItem, and its attributes own a nested
 * RecyclerView, its adapter and a page indicator. Binding a new list rebuilds one
 * PunchlineDetailWrappers per item, hands them to the adapter for diffing and returns to the first
 * page. Scrolling moves the indicator to the first visible position, and tapping an item starts
 * PlayerActivity with that content's SI id and slug.
 */
package com.pelsazo.plusbellelavie.wrapper;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;

import com.smartnsoft.droid4me.app.Smarted;
import com.smartnsoft.droid4me.download.BitmapDownloader;
import com.smartnsoft.droid4me.support.v7.widget.SmartAppCompatImageView;
import com.smartnsoft.droid4me.widget.SmartPageIndicator;
import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSpanRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.BuildConfig;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.PlayerActivity;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.fragment.PlayerFragment;
import com.pelsazo.plusbellelavie.widget.SmartRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all the wrappers and attributes compatible with the {@link com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper} concept.
 */
public abstract class PunchlineWrappers
{

  public final static class PunchlineDetailWrappers
      extends SpoilerWrapper.SpoilerItemWrappers<SpoilerWrapper.ContentSpoilerItem>
  {

    public PunchlineDetailWrappers(SpoilerWrapper.ContentSpoilerItem spoilerItem)
    {
      super(spoilerItem, PBLVApplication.Wrappers.PunchlineDetail.ordinal(), R.layout.item_punchline, 12);
    }

    @Override
    public long getId()
    {
      // The content id gives each carousel page a stable id inside the nested adapter.
      return getBusinessObject().content.id;
    }

    @Override
    public long getDiffUtilHashCode()
    {
      int result = getBusinessObject() == null ? 0 : getBusinessObject().hashCode();
      // Same scheme as the small news row: the item hash times 31, plus 1 when the spoiler overlay
      // is shown.
      result = 31 * result + (getBusinessObject().displaySpoilerOverlay ? 1 : 0);
      return result;
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, SpoilerWrapper.ContentSpoilerItem businessObject)
    {
      return new PunchlineDetailAttributes(view);
    }

    private final static class PunchlineDetailAttributes
        extends SpoilerWrapper.SpoilerItemWrappers.SpoilerItemAttributes<SpoilerWrapper.ContentSpoilerItem>
    {

      private final SmartAppCompatImageView image;

      private int businessObjectIdentifier = -1;

      PunchlineDetailAttributes(View view)
      {
        super(view);

        image = (SmartAppCompatImageView) view.findViewById(R.id.image);
      }

      @Override
      public void update(final SpoilerWrapper.ContentSpoilerItem businessObject, boolean freshObject)
      {
        // super.update runs on every binding; only the image download and the click listener below
        // are skipped for an instance already bound.
        super.update(businessObject, freshObject);

        final int identifier = System.identityHashCode(businessObject);
        if (businessObjectIdentifier != identifier)
        {
          // The context must be a Smarted, since its handler is passed to the image downloader.
          BitmapDownloader.getInstance().get(image, BuildConfig.IMAGES_BASE_URL + businessObject.content.getSquareImage(), null,
              ((Smarted) context).getHandler(), PBLVApplication.CACHE_IMAGE_INSTRUCTIONS);
          itemView.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // Starts the player directly, with the video identified by SI id and slug.
              final Intent intent = new Intent(context, PlayerActivity.class);
              intent.putExtra(PlayerFragment.SI_ID_EXTRA, businessObject.content.getSiId());
              intent.putExtra(PlayerFragment.SLUG_EXTRA, businessObject.content.slug);
              context.startActivity(intent);
            }
          });
        }
        businessObjectIdentifier = identifier;
      }
    }

  }

  public static final class PunchlinesWrappers
      extends DiffUtilSpanRecyclerViewWrapper<List<SpoilerWrapper.ContentSpoilerItem>>
  {
    private final LayoutInflater layoutInflater;

    public PunchlinesWrappers(List<SpoilerWrapper.ContentSpoilerItem> spoilerContents, LayoutInflater layoutInflater)
    {
      super(spoilerContents, PBLVApplication.Wrappers.ListPunchline.ordinal(), R.layout.item_recycler_view_indicator, 12);
      this.layoutInflater = layoutInflater;
    }

    @Override
    public long getDiffUtilHashCode()
    {
      int result = 1;
      // Ordered hash over the items' Content, in the manner of List.hashCode: items A, B give 31 *
      // (31 + hash A) + hash B, and a null content counts as 0. Reordering changes the value,
      // while spoiler flag changes on items leave it unchanged.
      for (SpoilerWrapper.ContentSpoilerItem item : getBusinessObject())
      {
        final Content content = item.content;
        final int elementHash = content == null ? 0 : content.hashCode();
        result = 31 * result + elementHash;
      }
      return result;
    }

    @Override
    public long getId()
    {
      // List.hashCode depends on the elements, so this id changes whenever any item's hash
      // changes.
      return getBusinessObject().hashCode();
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, List<SpoilerWrapper.ContentSpoilerItem> businessObject)
    {
      return new PunchlinesAttributes(view);
    }

    private final static class PunchlinesAttributes
        extends SmartRecyclerAttributes<List<SpoilerWrapper.ContentSpoilerItem>>
    {

      private final RecyclerView recyclerView;

      private final SmartPageIndicator pageIndicator;

      private final LinearLayoutManager layout;

      private final SmartRecyclerView.PBLVRecyclerAdapter adapter;

      private int businessObjectIdentifier = -1;

      /**
       * Reused across bindings: it is cleared and refilled rather than replaced.
       */
      private final List<DiffUtilSpanRecyclerViewWrapper<?>> wrappers = new ArrayList<DiffUtilSpanRecyclerViewWrapper<?>>();

      private PunchlinesAttributes(View view)
      {
        super(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        pageIndicator = (SmartPageIndicator) view.findViewById(R.id.pageIndicator);

        // Horizontal and not reversed; with the PagerSnapHelper attached below, each fling settles
        // on a single item.
        layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy)
          {
            super.onScrolled(recyclerView, dx, dy);
            // The indicator follows the first visible item, so while two pages are partly visible
            // it marks the left one.
            final int position = layout.findFirstVisibleItemPosition();
            pageIndicator.setSelection(position);
          }
        });

        adapter = new SmartRecyclerView.PBLVRecyclerAdapter(context);
        // Must be set before setAdapter, because RecyclerView.Adapter refuses to change stable-id
        // mode once observers are registered.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
      }

      @Override
      public void onBusinessObjectUpdated(List<SpoilerWrapper.ContentSpoilerItem> spoilerContents, boolean freshObject)
      {
        // The carousel is rebuilt only for a new list instance; binding the same list again leaves
        // the current page and scroll position alone.
        final int identifier = System.identityHashCode(spoilerContents);
        if (businessObjectIdentifier != identifier)
        {
          pageIndicator.setPagesCount(spoilerContents.size(), R.drawable.viewpager_indicator, context.getResources().getDimensionPixelSize(R.dimen.dimen7dip));
          // One dot per item; the indicator is hidden for a single item and for an empty list.
          pageIndicator.setVisibility(spoilerContents.size() > 1 ? View.VISIBLE : View.GONE);

          wrappers.clear();
          for (SpoilerWrapper.ContentSpoilerItem spoilerItem : spoilerContents)
          {
            wrappers.add(new PunchlineDetailWrappers(spoilerItem));
          }
          // The adapter receives the rebuilt wrappers and diffs them with PunchlineDetailWrappers'
          // stable content ids and diff hashes.
          adapter.setWrappersForDiffUtil(wrappers);
          // Returns to the first page so a new list does not open at the previous list's scroll
          // offset, and sets the indicator to match.
          layout.scrollToPosition(0);
          pageIndicator.setSelection(0);
          businessObjectIdentifier = identifier;
        }
      }
    }

  }

}
