/*
 * Builds the recycler rows of a videos area: a tappable section header, a horizontal carousel row,
 * a large on-top video card and small video tiles. Each wrapper fixes a view type, a layout and a
 * span size, and creates an attributes holder that looks its views up once and refills them on
 * each bind. The carousel holder turns every ContentSpoilerItem of its list into a
 * SmallVideoWrappers and feeds them to a nested horizontal adapter. Taps never start an activity
 * directly: headers send a local broadcast with their own action, and video items nest an
 * ArticleActivity intent inside a local broadcast.
 */
package com.pelsazo.plusbellelavie.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartnsoft.droid4me.app.Smarted;
import com.smartnsoft.droid4me.download.BitmapDownloader;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.droid4me.support.v7.widget.SmartAppCompatImageView;
import com.smartnsoft.droid4me.widget.SmartLinearLayout;
import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSpanRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.BuildConfig;
import com.pelsazo.plusbellelavie.ArticleActivity;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.bo.ColorSetFactory;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.fragment.BaseArticleFragment;
import com.pelsazo.plusbellelavie.fragment.HomeFragment;
import com.pelsazo.plusbellelavie.fragment.PBLVFragment;
import com.pelsazo.plusbellelavie.fragment.VideosCategoriesFragment;
import com.pelsazo.plusbellelavie.widget.SmartRecyclerView;
import com.pelsazo.plusbellelavie.ws.TimeKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Wrappers that compose Videos
 */
public abstract class VideoWrappers
{

  /**
   * Request code
   */
  public static final int REQUEST_CODE = 5000;

  /**
   * Use at first in to compose the videos area.
   */
  public static final class HeaderVideoWrappers
      extends DiffUtilSpanRecyclerViewWrapper<HeaderItemContainer>
  {

    public HeaderVideoWrappers(HeaderItemContainer businessObject)
    {
      // Span size 12, twice the 6 used by SmallVideoWrappers.
      super(businessObject, PBLVApplication.Wrappers.HeaderVideo.ordinal(), R.layout.item_header_title, 12);
    }

    @Override
    public long getId()
    {
      // Id and diff hash are the same value, HeaderItemContainer.hashCode, which folds title, url,
      // action and displayAll but not colorSet; the int is widened to long.
      return getBusinessObject().hashCode();
    }

    @Override
    public long getDiffUtilHashCode()
    {
      return getBusinessObject().hashCode();
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, HeaderItemContainer businessObject)
    {
      return new HeaderVideoAttributes(view);
    }

    /**
     * Allows to map and update the header part
     */
    private static final class HeaderVideoAttributes
        extends SmartRecyclerAttributes<HeaderItemContainer>
    {

      private final ImageView icon;

      private final TextView title;

      private final TextView seeAll;

      private final ViewGroup seeAllContainer;

      HeaderVideoAttributes(View view)
      {
        super(view);
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.title);
        seeAll = (TextView) view.findViewById(R.id.seeAll);
        seeAllContainer = (ViewGroup) view.findViewById(R.id.seeAllContainer);
      }

      @Override
      public void onBusinessObjectUpdated(final HeaderItemContainer businessObject, boolean isAttachedEvent)
      {
        // A color resource wins over a drawable; -1 marks an unset resource, and when both are -1
        // the view keeps whatever background it already had.
        if (businessObject.colorSet.backgroundColorRes != -1)
        {
          itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), businessObject.colorSet.backgroundColorRes));
        }
        else if (businessObject.colorSet.backgroundDrawableRes != -1)
        {
          itemView.setBackgroundResource(businessObject.colorSet.backgroundDrawableRes);
        }
        icon.setImageResource(businessObject.colorSet.iconDrawableRes);
        title.setText(businessObject.title);
        title.setTextColor(ContextCompat.getColor(itemView.getContext(), businessObject.colorSet.titleColor));
        seeAll.setTextColor(ContextCompat.getColor(itemView.getContext(), businessObject.colorSet.titleColor));
        // INVISIBLE rather than GONE keeps the see-all space in the layout while it is hidden.
        seeAllContainer.setVisibility(businessObject.displayAll ? View.VISIBLE : View.INVISIBLE);
        // Only a non-empty action makes the header tappable; a tap sends a local broadcast whose
        // action is that string, carrying the title and url as extras.
        if (TextUtils.isEmpty(businessObject.action) == false)
        {
          itemView.setEnabled(true);
          itemView.setOnClickListener(new View.OnClickListener()
          {

            @Override
            public void onClick(View v)
            {
              final Intent headerActionIntent = new Intent(businessObject.action);
              headerActionIntent.putExtra(VideosCategoriesFragment.PAGE_TITLE_EXTRA, businessObject.title);
              headerActionIntent.putExtra(VideosCategoriesFragment.URL_EXTRA, businessObject.url);
              LocalBroadcastManager.getInstance(itemView.getContext()).sendBroadcast(headerActionIntent);
            }
          });
        }
        else
        {
          // Disabling and clearing the listener matter because RecyclerView rebinds holders:
          // without this, a row with no action would keep the click handler of the row bound
          // before it.
          itemView.setEnabled(false);
          itemView.setOnClickListener(null);
        }
      }

    }

  }

  public static final class HeaderItemContainer
      implements Serializable
  {

    public final String title;

    public final String url;
    public final String action;
    public final boolean displayAll;
    public final ColorSetFactory.ColorSet colorSet;

    public HeaderItemContainer(String title, String url, String action, boolean displayAll, ColorSetFactory.ColorSet colorSet)
    {
      this.title = title;
      this.url = url;
      this.action = action;
      this.displayAll = displayAll;
      this.colorSet = colorSet;
    }

    @Override
    public int hashCode()
    {
      // title must be non-null here, while a null url or action counts as 0; colorSet is left out,
      // so a header that only changes colors hashes the same.
      int result = title.hashCode();
      result = 31 * result + (url != null ? url.hashCode() : 0);
      result = 31 * result + (action != null ? action.hashCode() : 0);
      result = 31 * result + (displayAll ? 1 : 0);
      return result;
    }
  }

  /**
   * Allows to display lists of videos.
   */
  public static final class ListVideosWrappers
      extends DiffUtilSpanRecyclerViewWrapper<SpoilerWrapper.ListContentSpoilerItem>
  {

    public ListVideosWrappers(SpoilerWrapper.ListContentSpoilerItem businessObject, LayoutInflater inflater)
    {
      super(businessObject, PBLVApplication.Wrappers.ListVideo.ordinal(), R.layout.item_recycler_view, 12);
    }

    @Override
    public long getId()
    {
      // Folds each item's content hash as hashCode = 31 * hashCode + h, starting at 1; e.g.
      // contents hashing 2 and 3 give 31*1+2 = 33, then 31*33+3 = 1026. A null content adds 0, the
      // list itself must be non-null, and the int result is widened to long.
      int hashCode = 1;
      for (SpoilerWrapper.ContentSpoilerItem contentSpoilerItem : getBusinessObject().contentSpoilerItemList)
      {
        hashCode = 31 * hashCode + (contentSpoilerItem.content == null ? 0 : contentSpoilerItem.content.hashCode());
      }
      return hashCode;
    }

    @Override
    public long getDiffUtilHashCode()
    {
      // The hash of a new random UUID on every call, so two calls almost never return the same
      // value; unlike the other wrappers, nothing here is derived from the business object.
      return UUID.randomUUID().hashCode();
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, SpoilerWrapper.ListContentSpoilerItem businessObject)
    {
      return new ListVideosAttributes(view, context);
    }

    /**
     * The wrapper attributes dedicated to manage a carousel of videos.
     */
    private static final class ListVideosAttributes
        extends SmartRecyclerAttributes<SpoilerWrapper.ListContentSpoilerItem>
    {

      /**
       * Holds the list of available and pre-created video wrappers.
       */
      private final List<DiffUtilSpanRecyclerViewWrapper<?>> wrappers = new ArrayList<DiffUtilSpanRecyclerViewWrapper<?>>();

      /**
       * The
       * {@link RecyclerView}
       * that is controlled by this wrapper attributes class.
       */
      private final RecyclerView recyclerView;

      /**
       * The layout manager that is used to control the
       * {@link RecyclerView}
       * .
       */
      private final LinearLayoutManager layout;

      /**
       * The adapter that is used on the horizontal
       * {@link RecyclerView}
       * .
       */
      private final SmartRecyclerView.PBLVRecyclerAdapter adapter;

      private ListVideosAttributes(View view, Context context)
      {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Horizontal and not reversed, so the nested list scrolls sideways inside its parent row,
        // starting from the left.
        layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layout);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        adapter = new SmartRecyclerView.PBLVRecyclerAdapter(context);
        // setHasStableIds throws once the adapter has registered observers, which setAdapter adds,
        // so this call must come before it; the SmallVideoWrappers fed in on bind return
        // content.id from getId.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
      }

      @Override
      public void onBusinessObjectUpdated(SpoilerWrapper.ListContentSpoilerItem businessObject, boolean isAttachedEvent)
      {
        final int currentBusinessObjectIdentifier = System.identityHashCode(businessObject);

        // The background goes on the nested RecyclerView, with the same color-before-drawable
        // precedence and -1 meaning unset as in the header.
        if (businessObject.colorSet.backgroundColorRes != -1)
        {
          recyclerView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), businessObject.colorSet.backgroundColorRes));
        }
        else if (businessObject.colorSet.backgroundDrawableRes != -1)
        {
          recyclerView.setBackgroundResource(businessObject.colorSet.backgroundDrawableRes);
        }

        // We update the list of views to display
        wrappers.clear();
        // The list is rebuilt from scratch on each bind, one Wrap-layout SmallVideoWrappers per
        // item; an empty contentSpoilerItemList leaves the carousel empty, while a null one
        // throws.
        for (SpoilerWrapper.ContentSpoilerItem contentSpoilerItem : businessObject.contentSpoilerItemList)
        {
          wrappers.add(new SmallVideoWrappers(contentSpoilerItem, SmallVideoWrappers.SmallVideoWrappersLayout.Wrap));
        }

        // The adapter receives the new wrappers through its diff path, and scrolling back to 0
        // keeps a reused holder from showing the previous carousel's scroll offset.
        adapter.setWrappersForDiffUtil(wrappers);
        layout.scrollToPosition(0);

        businessObjectIdentifier = currentBusinessObjectIdentifier;
      }

    }
  }


  public static final class OnTopVideosWrappers
      extends SpoilerWrapper.SpoilerItemWrappers<SpoilerWrapper.ContentSpoilerItem>
  {

    public OnTopVideosWrappers(SpoilerWrapper.ContentSpoilerItem contentSpoilerItemList)
    {
      // Span size 12, twice the 6 of a small video tile.
      super(contentSpoilerItemList, PBLVApplication.Wrappers.OnTopVideos.ordinal(), R.layout.item_on_top_videos, 12);
    }

    @Override
    public long getId()
    {
      // The content id becomes the row id, so content must be non-null.
      return getBusinessObject().content.id;
    }

    @Override
    public long getDiffUtilHashCode()
    {
      // 31 times ContentSpoilerItem.hashCode, which is content.hashCode, plus 1 when the overlay
      // flag is on; e.g. a content hashing 10 gives 310 without the overlay and 311 with it, so
      // toggling the flag alone changes the diff hash.
      return 31 * (getBusinessObject() != null ? getBusinessObject().hashCode() : 0) + (getBusinessObject().displaySpoilerOverlay ? 1 : 0);
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, SpoilerWrapper.ContentSpoilerItem businessObject)
    {
      return new OnTopVideosAttributes(view);
    }


    /**
     * Allows to map and update the "most popular videos" element.
     */
    public static final class OnTopVideosAttributes
        extends SpoilerWrapper.SpoilerItemWrappers.SpoilerItemAttributes<SpoilerWrapper.ContentSpoilerItem>
    {

      private SmartLinearLayout gradientContainer;

      private TextView title;

      private SmartAppCompatImageView image;

      private TextView replay;

      private TextView dateAndTime;

      private TextView availability;

      private TextView payingVideo;

      public OnTopVideosAttributes(View view)
      {
        super(view);
        gradientContainer = (SmartLinearLayout) view.findViewById(R.id.gradientContainer);
        title = (TextView) view.findViewById(R.id.title);
        image = (SmartAppCompatImageView) view.findViewById(R.id.image);
        replay = (TextView) view.findViewById(R.id.replay);
        dateAndTime = (TextView) view.findViewById(R.id.dateAndTime);
        availability = (TextView) view.findViewById(R.id.availability);
        payingVideo = (TextView) view.findViewById(R.id.payingVideo);
        // Both the image and its gradient layer get a ratio of 1, matching the square image
        // requested on bind.
        image.setRatio(1);
        gradientContainer.setRatio(1);
      }

      @Override
      public void onBusinessObjectUpdated(final SpoilerWrapper.ContentSpoilerItem businessObject, boolean isAttachedEvent)
      {
        // The SpoilerItemAttributes bind runs first, which calls the updateOverlay hook before the
        // views are filled.
        super.onBusinessObjectUpdated(businessObject, isAttachedEvent);

        // Loads IMAGES_BASE_URL plus the square image path into image; the holder's context must
        // be a Smarted, whose handler is passed to the downloader, or the cast throws.
        BitmapDownloader.getInstance().get(image, BuildConfig.IMAGES_BASE_URL + businessObject.content.getSquareImage(), null, ((Smarted) context).getHandler(), PBLVApplication.CACHE_IMAGE_INSTRUCTIONS);

        if (businessObject.content.isAnEpisode())
        {
          // One now value is read from TimeKeeper and reused for both version lookups and the
          // availability text, so all three agree on the same instant.
          final long now = TimeKeeper.getInstance().getNowInMillis();
          final Content.ContentMedia.Media.Version replayVersion = businessObject.content.getReplayVersion(now);
          final Content.ContentMedia.Media.Version dtrOrDtoVersion = businessObject.content.getDTRorDTOVersion(now);

          // Three cases: a replay version shows availability and hides the price; no replay but a
          // DTR/DTO version shows the price; neither hides both. Texts are set even on hidden
          // views, and computePriceText returns an empty string for a null version.
          payingVideo.setVisibility(replayVersion == null && dtrOrDtoVersion != null ? View.VISIBLE : View.GONE);
          availability.setVisibility(replayVersion != null ? View.VISIBLE : View.GONE);

          payingVideo.setText(computePriceText(itemView.getResources(), dtrOrDtoVersion));
          availability.setText(PBLVFragment.computeAvailabilityText(itemView.getResources(), replayVersion, now, false));
        }
        else
        {
          // Non-episodes never show price or availability; setting GONE here also clears what an
          // episode bound earlier to this holder had shown.
          payingVideo.setVisibility(View.GONE);
          availability.setVisibility(View.GONE);
        }
        // we construct the content meta-data
        final String formatedDate = businessObject.content.getFormatedDate();
        final int duration = businessObject.content.getDurationInMin();
        // Joins date and duration with " | " only when both are present: a date with 45 minutes
        // gives the date, " | ", then R.string.minutes formatted with 45; without a date only the
        // minutes part remains, a duration of 0 or less leaves only the date, and neither gives an
        // empty string.
        final StringBuilder metaDataBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(formatedDate))
        {
          metaDataBuilder.append(formatedDate);
        }

        if (duration > 0)
        {
          if (metaDataBuilder.length() > 0)
          {
            metaDataBuilder.append(" | ");
          }
          metaDataBuilder.append(context.getString(R.string.minutes, duration));
        }
        title.setText(businessObject.content.title);
        dateAndTime.setText(metaDataBuilder.toString());
        // INVISIBLE keeps the replay label's space for non-episodes, so the layout does not shift
        // between episode and non-episode cards.
        replay.setVisibility(businessObject.content.isAnEpisode() ? View.VISIBLE : View.INVISIBLE);

        itemView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // The article intent is not started here but nested as an extra inside a local
            // ON_CATEGORY_NEWS_ACTION broadcast; the category sent is always VideosOnTop, whatever
            // contentCategories the item holds.
            final Intent articleActivityIntent = new Intent(context, ArticleActivity.class);
            articleActivityIntent.putExtra(BaseArticleFragment.CONTENT_ID_EXTRA, businessObject.content.id);
            articleActivityIntent.putExtra(BaseArticleFragment.CONTENT_TYPE_EXTRA, Content.ContentCategories.VideosOnTop);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(HomeFragment.ON_CATEGORY_NEWS_ACTION).putExtra(HomeFragment.OPENING_CATEGORY_NEWS_INTENT_EXTRA, articleActivityIntent));
          }
        });

      }

      private String computePriceText(Resources resources, Content.ContentMedia.Media.Version version)
      {
        if (version != null)
        {
          // The price text is the version's price in its string form followed by the
          // R.string.euros resource; a null version yields an empty string, so setText still gets
          // a value.
          return version.price + resources.getString(R.string.euros);
        }
        return "";
      }
    }
  }

  public static final class SmallVideoWrappers
      extends SpoilerWrapper.SpoilerItemWrappers<SpoilerWrapper.ContentSpoilerItem>
  {

    /**
     * Default picks item_small_video; the ternary in the constructor only tests for Default, so
     * any other value, here Wrap, picks item_small_video_wrap.
     */
    public enum SmallVideoWrappersLayout
    {
      Default,
      Wrap,
    }

    public SmallVideoWrappers(SpoilerWrapper.ContentSpoilerItem contentSpoilerItemList, SmallVideoWrappersLayout smallVideoWrappersLayout)
    {
      // Span size 6, half of the 12 used by the header, carousel and on-top rows.
      super(contentSpoilerItemList, PBLVApplication.Wrappers.SmallVideo.ordinal(), smallVideoWrappersLayout == SmallVideoWrappersLayout.Default ? R.layout.item_small_video : R.layout.item_small_video_wrap, 6);
    }

    @Override
    public long getId()
    {
      // The content id becomes the row id, so content must be non-null; the carousel's adapter has
      // stable ids turned on for these rows.
      return getBusinessObject().content.id;
    }

    @Override
    public long getDiffUtilHashCode()
    {
      // Same formula as the on-top card: the content hash times 31, plus 1 when the overlay flag
      // is on.
      return 31 * (getBusinessObject() != null ? getBusinessObject().hashCode() : 0) + (getBusinessObject().displaySpoilerOverlay ? 1 : 0);
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, SpoilerWrapper.ContentSpoilerItem businessObject)
    {
      return new SmallVideoAttributes(view);
    }

    /**
     * Allows to map and update the a small video element.
     */
    private static final class SmallVideoAttributes
        extends SpoilerWrapper.SpoilerItemWrappers.SpoilerItemAttributes<SpoilerWrapper.ContentSpoilerItem>
    {

      private final TextView availability;

      private final TextView payingVideo;

      /**
       * The image that stores the content image
       */
      private final SmartAppCompatImageView image;

      /**
       * The title of the information
       */
      private final TextView title;

      // The date of the video
      private final TextView date;

      SmallVideoAttributes(View view)
      {
        super(view);
        availability = (TextView) view.findViewById(R.id.availability);
        payingVideo = (TextView) view.findViewById(R.id.payingVideo);
        image = (SmartAppCompatImageView) view.findViewById(R.id.image);
        title = (TextView) view.findViewById(R.id.title);
        date = (TextView) view.findViewById(R.id.date);
        // A ratio of 1 matches the square image loaded on bind.
        image.setRatio(1);
      }

      @Override
      public void onBusinessObjectUpdated(final SpoilerWrapper.ContentSpoilerItem businessObject, boolean isAttachedEvent)
      {
        super.onBusinessObjectUpdated(businessObject, isAttachedEvent);

        BitmapDownloader.getInstance().get(image, BuildConfig.IMAGES_BASE_URL + businessObject.content.getSquareImage(), null, ((Smarted) context).getHandler(), PBLVApplication.CACHE_IMAGE_INSTRUCTIONS);

        // The background goes on viewContainer, found by SpoilerItemAttributes, with the color
        // resource taking precedence over the drawable and -1 meaning unset.
        if (businessObject.colorSet.backgroundColorRes != -1)
        {
          viewContainer.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), businessObject.colorSet.backgroundColorRes));
        }
        else if (businessObject.colorSet.backgroundDrawableRes != -1)
        {
          viewContainer.setBackgroundResource(businessObject.colorSet.backgroundDrawableRes);
        }

        // Same three-case logic as the on-top card: replay shows availability, only a DTR/DTO
        // version shows the price, neither or a non-episode hides both.
        if (businessObject.content.isAnEpisode())
        {
          final long now = TimeKeeper.getInstance().getNowInMillis();
          final Content.ContentMedia.Media.Version replayVersion = businessObject.content.getReplayVersion(now);
          final Content.ContentMedia.Media.Version dtrOrDtoVersion = businessObject.content.getDTRorDTOVersion(now);

          payingVideo.setVisibility(replayVersion == null && dtrOrDtoVersion != null ? View.VISIBLE : View.GONE);
          availability.setVisibility(replayVersion != null ? View.VISIBLE : View.GONE);

          payingVideo.setText(computePriceText(itemView.getResources(), dtrOrDtoVersion));
          availability.setText(PBLVFragment.computeAvailabilityText(itemView.getResources(), replayVersion, now, false));
        }
        else
        {
          payingVideo.setVisibility(View.GONE);
          availability.setVisibility(View.GONE);
        }
        // We update the text colors
        title.setTextColor(ContextCompat.getColor(itemView.getContext(), businessObject.colorSet.titleColor));
        date.setTextColor(ContextCompat.getColor(itemView.getContext(), businessObject.colorSet.timeColor));

        final int duration = businessObject.content.getDurationInMin();
        final String formatedDate = businessObject.content.getFormatedDate();
        // we construct the content meta-data
        final StringBuilder metaDataBuilder = new StringBuilder();
        // Same rule as the on-top card: date alone, minutes alone, or both joined by " | ", and an
        // empty string when neither is present.
        if (!TextUtils.isEmpty(formatedDate))
        {
          metaDataBuilder.append(formatedDate);
        }

        if (duration > 0)
        {
          if (metaDataBuilder.length() > 0)
          {
            metaDataBuilder.append(" | ");
          }
          metaDataBuilder.append(context.getString(R.string.minutes, duration));
        }
        date.setText(metaDataBuilder.toString());
        title.setText(businessObject.content.title);
        itemView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // Unlike the on-top card, the category passed on is the item's own contentCategories,
            // so the article screen receives the category of the list the tile came from.
            final Intent articleActivityIntent = new Intent(itemView.getContext(), ArticleActivity.class);
            articleActivityIntent.putExtra(BaseArticleFragment.CONTENT_ID_EXTRA, businessObject.content.id);
            articleActivityIntent.putExtra(BaseArticleFragment.CONTENT_TYPE_EXTRA, businessObject.contentCategories);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(HomeFragment.ON_CATEGORY_NEWS_ACTION).putExtra(HomeFragment.OPENING_CATEGORY_NEWS_INTENT_EXTRA, articleActivityIntent));
          }
        });
      }

      private String computePriceText(Resources resources, Content.ContentMedia.Media.Version version)
      {
        if (version != null)
        {
          return version.price + resources.getString(R.string.euros);
        }
        return "";
      }
    }
  }
}
