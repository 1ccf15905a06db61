/*
 * Binds the small news row used in news lists: each row wraps a ContentSpoilerItem and shows its
 * square image, a pictogram, title, headline, a date-and-duration line and, for episode videos,
 * either a replay availability label or a price label. A tap does not open the article itself; it
 * builds an ArticleActivity intent and broadcasts it inside HomeFragment.ON_CATEGORY_NEWS_ACTION,
 * leaving the opening to the receiver. Ids come from the content id, and the diff hash folds in
 * the spoiler overlay flag.
 */
package com.pelsazo.plusbellelavie.wrapper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartnsoft.droid4me.app.Smarted;
import com.smartnsoft.droid4me.download.BitmapDownloader;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.pelsazo.plusbellelavie.BuildConfig;
import com.pelsazo.plusbellelavie.ArticleActivity;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.fragment.BaseArticleFragment;
import com.pelsazo.plusbellelavie.fragment.HomeFragment;
import com.pelsazo.plusbellelavie.fragment.PBLVFragment;
import com.pelsazo.plusbellelavie.ws.TimeKeeper;

import org.joda.time.Period;

/**
 * Contains all the wrappers and attributes compatible with the {@link com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper} concept.
 */
public abstract class NewsListWrappers
{

  public final static class SmallNewsWrappers
      extends SpoilerWrapper.SpoilerItemWrappers<SpoilerWrapper.ContentSpoilerItem>
  {

    public SmallNewsWrappers(SpoilerWrapper.ContentSpoilerItem item)
    {
      super(item, PBLVApplication.Wrappers.SmallNews.ordinal(), R.layout.item_small_news, 6);
    }

    @Override
    public long getDiffUtilHashCode()
    {
      int result = getBusinessObject() == null ? 0 : getBusinessObject().hashCode();
      // Folds the overlay flag into the item hash, e.g. an item hash of 10 gives 311 with the
      // overlay shown and 310 with it hidden, so toggling the flag alone changes the value.
      result = 31 * result + (getBusinessObject().displaySpoilerOverlay ? 1 : 0);
      return result;
    }

    @Override
    public long getId()
    {
      // The content id keeps a row's id tied to its content across list refreshes.
      return getBusinessObject().content.id;
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, SpoilerWrapper.ContentSpoilerItem businessObject)
    {
      return new SmallNewsAttributes(view);
    }

    public final static class SmallNewsAttributes
        extends SpoilerWrapper.SpoilerItemWrappers.SpoilerItemAttributes<SpoilerWrapper.ContentSpoilerItem>
    {

      private final ImageView image;

      private final ImageView picto;

      private final TextView title;

      private final TextView subtitle;

      private final TextView date;

      private int businessObjectIdentifier = -1;

      private TextView availability;

      private TextView payingVideo;

      public SmallNewsAttributes(View view)
      {
        super(view);
        image = (ImageView) view.findViewById(R.id.image);
        picto = (ImageView) view.findViewById(R.id.picto);
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        date = (TextView) view.findViewById(R.id.date);
        availability = (TextView) view.findViewById(R.id.availability);
        payingVideo = (TextView) view.findViewById(R.id.payingVideo);
      }

      @Override
      public void onBusinessObjectUpdated(final SpoilerWrapper.ContentSpoilerItem businessObject, boolean freshObject)
      {
        super.onBusinessObjectUpdated(businessObject, freshObject);
        // The URL is the build's image base URL followed by the content's square image path; the
        // context must be a Smarted, because its handler is handed to the downloader and the cast
        // fails otherwise.
        BitmapDownloader.getInstance().get(image, BuildConfig.IMAGES_BASE_URL + businessObject.content.getSquareImage(), null, ((Smarted) context).getHandler(), PBLVApplication.CACHE_IMAGE_INSTRUCTIONS);

        final int durationInMn = businessObject.content.getDurationInMin();
        final String date = businessObject.content.getFormatedDate();
        // Builds the meta line: date D with 45 minutes gives "D | " followed by the minutes
        // string; no date gives only the minutes; zero or negative duration gives only the date;
        // neither gives empty text.
        final StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(date))
        {
          stringBuilder.append(date);
        }
        if (0 < durationInMn)
        {
          if (stringBuilder.length() > 0)
          {
            stringBuilder.append(" | ");
          }
          stringBuilder.append(context.getString(R.string.minutes, durationInMn));
        }

        this.date.setText(stringBuilder.toString());
        // An empty title or headline empties its view, which may show a recycled row's text.
        if (!TextUtils.isEmpty(businessObject.content.title))
        {
          this.title.setText(businessObject.content.title);
        }
        else
        {
          this.title.setText(null);
        }
        if (!TextUtils.isEmpty(businessObject.content.headlineTitle))
        {
          this.subtitle.setText(businessObject.content.headlineTitle);
        }
        else
        {
          this.subtitle.setText(null);
        }
        // Articles get the text pictogram and every other class gets the play pictogram; for
        // unknown content it is made INVISIBLE, which keeps its space in the layout, unlike GONE.
        picto.setImageResource(businessObject.content.contentClass == Content.ContentClass.article
            ? R.drawable.ic_txt
            : R.drawable.ic_play);
        picto.setVisibility(businessObject.content.contentClass == Content.ContentClass.unknown ? View.INVISIBLE : View.VISIBLE);

        // Only episode videos show price or availability: a replay version shows availability and
        // hides the price; no replay but a version from getDTRorDTOVersion shows the price;
        // neither hides both. The else branch hides both so that recycled rows lose earlier
        // labels.
        if (businessObject.content.contentClass == Content.ContentClass.video && businessObject.content.isAnEpisode())
        {
          // One instant from TimeKeeper is shared by both version lookups and the availability
          // text, so all three judge the same moment.
          final long now = TimeKeeper.getInstance().getNowInMillis();
          final Content.ContentMedia.Media.Version replayVersion = businessObject.content.getReplayVersion(now);
          final Content.ContentMedia.Media.Version dailyMotionVersion = businessObject.content.getDTRorDTOVersion(now);
          payingVideo.setVisibility(replayVersion == null && dailyMotionVersion != null ? View.VISIBLE : View.GONE);
          availability.setVisibility(replayVersion != null ? View.VISIBLE : View.GONE);
          // Both texts are set even when their view is hidden; a null version gives an empty
          // price.
          payingVideo.setText(computePriceText(context.getResources(), dailyMotionVersion));
          availability.setText(PBLVFragment.computeAvailabilityText(context.getResources(), replayVersion, now, false));
        }
        else
        {
          payingVideo.setVisibility(View.GONE);
          availability.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // This intent is only carried as an extra of the broadcast below, not started here.
            final Intent intent = new Intent(context, ArticleActivity.class);
            intent.putExtra(BaseArticleFragment.CONTENT_ID_EXTRA, businessObject.content.id);
            intent.putExtra(BaseArticleFragment.CONTENT_TYPE_EXTRA, Content.ContentCategories.Articles);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(HomeFragment.ON_CATEGORY_NEWS_ACTION).putExtra(HomeFragment.OPENING_CATEGORY_NEWS_INTENT_EXTRA, intent));
          }
        });
      }

      /**
       * Computes the price that will be displayed, based on the given {@link com.pelsazo.plusbellelavie.bo.Content.ContentMedia.Media.Version
       * version}.
       *
       * @param resources            the Android application's resources
       * @param dailyMotionMediaType the {@link com.pelsazo.plusbellelavie.bo.Content.ContentMedia.Media.Version version} to consider, if any
       * @return the string to display
       */
      private String computePriceText(Resources resources, Content.ContentMedia.Media.Version dailyMotionMediaType)
      {
        // Gives the price followed directly by the euros string, or empty text when there is no
        // version.
        return dailyMotionMediaType == null ? "" : dailyMotionMediaType.price + resources.getString(R.string.euros);
      }

      /**
       * Computes the text to be displayed for the content time limit availability.
       *
       * @param resources        the Android application's resources
       * @param replayMediaType  the {@link com.pelsazo.plusbellelavie.bo.Content.ContentMedia.Media.Version version} to consider
       * @param currentUtcTimeMs the current time expressed in milliseconds
       * @return the text to be displayed
       */
      private String computeAvailabilityText(Resources resources, Content.ContentMedia.Media.Version replayMediaType, long currentUtcTimeMs)
      {
        // With no version the result is empty; otherwise it is "+" and one number and unit taken
        // from the Period between now and the end date.
        if (replayMediaType != null)
        {
          final long endTime = replayMediaType.getEndDateInMillis();
          final Period remainingTime = new Period(currentUtcTimeMs, endTime);
          final int availabilityDays = remainingTime.getDays();
          final int availabilityHours = remainingTime.getHours();
          final StringBuilder availableTimeText = new StringBuilder("+");
          // Days take precedence over hours, e.g. 3 days 5 hours gives "+3" and the day acronym, 0
          // days 5 hours gives "+5" and the hour acronym.
          if (availabilityDays > 0)
          {
            availableTimeText.append(availabilityDays).append(resources.getString(R.string.acronymDay));
          }
          else if (availabilityHours > 0)
          {
            availableTimeText.append(availabilityHours).append(resources.getString(R.string.acronymHour));
          }
          else
          {
            // Less than a full hour left, or an end already past (negative fields), still reads
            // "+1" and the hour acronym.
            availableTimeText.append(1).append(resources.getString(R.string.acronymHour));
          }
          return availableTimeText.toString();
        }
        return "";
      }

    }

  }

}
