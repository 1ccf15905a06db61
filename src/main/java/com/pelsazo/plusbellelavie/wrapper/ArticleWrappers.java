/*
 * Recycler-view wrappers and view holders for an article screen. HeaderArticleWrapper binds a
 * preview image plus either a tap-to-play area for Dailymotion media or the paying and unavailable
 * overlays. ArticleDetailWrappers binds the title, dates, a miscellaneous line, language and
 * accessibility flags, the CSA label and an HTML summary in a WebView. Each wrapper gives its base
 * class a business object, a view type taken from an enum ordinal and a layout. The base class
 * builds the attributes in extractNewViewAttributes and binds data through update or
 * onBusinessObjectUpdated.
 */
package com.pelsazo.plusbellelavie.wrapper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.smartnsoft.droid4me.app.Smarted;
import com.smartnsoft.droid4me.download.BitmapDownloader;
import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.droid4me.support.v7.widget.SmartAppCompatImageView;
import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.DiffUtilSmartRecyclerViewWrapper;
import com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.BuildConfig;
import com.pelsazo.plusbellelavie.Constants;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.WebViewActivity;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.fragment.BaseArticleFragment;
import com.pelsazo.plusbellelavie.fragment.PBLVFragment;
import com.pelsazo.plusbellelavie.ws.TimeKeeper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Only a container for the nested types; it has no members of its own.
 */
public abstract class ArticleWrappers
{

	/**
	 * Immutable bundle of the content and the flags computed before binding, so update only has to
	 * read them.
	 */
	public static final class HeaderArticle
	{

		public final Content content;

		public final boolean hasAvailableReplayVersion;

		/**
		 * Drives the header overlays: the paying overlay shows when this is true, and the
		 * unavailable overlay shows for videos when it is false.
		 */
		public final boolean hasDTRorDTOVersion;

		public HeaderArticle(final Content content, final boolean hasAvailableReplayVersion, final boolean hasDTRorDTOVersion)
		{
			this.content = content;
			this.hasAvailableReplayVersion = hasAvailableReplayVersion;
			this.hasDTRorDTOVersion = hasDTRorDTOVersion;
		}

	}

	public static final class HeaderArticleWrapper extends DiffUtilSmartRecyclerViewWrapper<HeaderArticle>
	{

		public HeaderArticleWrapper(final HeaderArticle headerArticle)
		{
			// The view type is the enum constant's ordinal, so reordering PBLVApplication.Wrappers
			// changes the type numbers.
			super(headerArticle, PBLVApplication.Wrappers.HeaderArticle.ordinal(), R.layout.article_header);
		}

		@Override
		protected Object extractNewViewAttributes(Context context, View viewFromLayout, HeaderArticle headerArticle)
		{
			return new HeaderArticleAttributes(viewFromLayout);
		}

		@Override
		public long getId()
		{
			// Every header wrapper reports the same id, so ids never tell two headers apart.
			return 0;
		}

		@Override
		public long getDiffUtilHashCode()
		{
			// Also constant, so the diff hash stays the same whatever content or flags the header
			// carries.
			return 0;
		}

		/**
		 * An object to store the header article view references.
		 */
		public static final class HeaderArticleAttributes extends SmartRecyclerAttributes<HeaderArticle>
		{

			private final SmartAppCompatImageView preview;

			private final View webPlayerView;

			private final View payingVideoOverlay;

			private final View unavailableVideoOverlay;

			public HeaderArticleAttributes(final View rootView)
			{
				super(rootView);
				preview = (SmartAppCompatImageView) rootView.findViewById(R.id.preview);
				// Fixes the preview to a 16:9 shape before any image arrives.
				preview.setRatio(Constants.RATIO_16_9);
				webPlayerView = rootView.findViewById(R.id.webPlayerView);
				payingVideoOverlay = rootView.findViewById(R.id.payingVideoOverlay);
				unavailableVideoOverlay = rootView.findViewById(R.id.unavailableVideoOverlay);
			}

			/**
			 * Two cases. Dailymotion media shows the preview with the tappable player area and
			 * hides both overlays. Anything else, including a null origin, shows the preview alone
			 * and sets each overlay from the flags.
			 */
			@Override
			public void update(HeaderArticle headerArticle, boolean hasBeenSelected)
			{
				Content.ContentMedia.Media.SiOrigin siOrigin = headerArticle.content.getOrigin();

				if (siOrigin != null && siOrigin == Content.ContentMedia.Media.SiOrigin.Dailymotion)
				{
					handleDailymotionVideo(headerArticle.content);
				}
				else
				{
					showPreview(headerArticle.content, false);

					payingVideoOverlay.setVisibility(headerArticle.hasDTRorDTOVersion ? View.VISIBLE : View.GONE);

					// A video with no DTR or DTO version shows the unavailable overlay and no
					// paying overlay. An article with the flag false shows neither overlay.
					if (headerArticle.content.contentClass == Content.ContentClass.video && !headerArticle.hasDTRorDTOVersion)
					{
						unavailableVideoOverlay.setVisibility(View.VISIBLE);
					}
					else
					{
						unavailableVideoOverlay.setVisibility(View.GONE);
					}
				}
			}

			private void handleDailymotionVideo(final Content content)
			{
				showPreview(content, true);
				// A new listener is set on each bind, so a recycled view always sends the SID of
				// the content it now shows.
				webPlayerView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Only broadcasts the request with the article SID; whatever receives
						// OPEN_DAILYMOTION_VIDEO_LINK_ACTION does the opening.
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseArticleFragment.OPEN_DAILYMOTION_VIDEO_LINK_ACTION).putExtra(BaseArticleFragment.VIDEO_ARTICLE_SID_EXTRA, content.getSiId()));
					}
				});
				// Hidden explicitly because a recycled view may still show overlays from an
				// earlier non-Dailymotion bind.
				payingVideoOverlay.setVisibility(View.GONE);
				unavailableVideoOverlay.setVisibility(View.GONE);
			}

			private void showPreview(Content content, boolean requiresPlayerView)
			{
				// The image URL is IMAGES_BASE_URL followed by the vignette path. The context is
				// cast to Smarted to get its handler, so this throws ClassCastException unless the
				// holder's context implements Smarted.
				BitmapDownloader.getInstance()
					.get(preview, BuildConfig.IMAGES_BASE_URL + content.getVignetteImage(), null, ((Smarted<?>) context).getHandler(),
						PBLVApplication.CACHE_IMAGE_INSTRUCTIONS);
				preview.setVisibility(View.VISIBLE);
				// Outside the Dailymotion case the player area is gone, so its old listener cannot
				// fire.
				webPlayerView.setVisibility(requiresPlayerView ? View.VISIBLE : View.GONE);
			}

		}
	}

	public static final class ArticleDetailWrappers extends SmartRecyclerViewWrapper<Content>
	{

		/**
		 * Caller-owned list that each ArticleDetailAttributes fills with its summary WebView.
		 */
		private final List<WebView> webViews;

		public ArticleDetailWrappers(final Content articleDetail, final List<WebView> webViews)
		{
			super(articleDetail, PBLVApplication.Wrappers.ArticleDetail.ordinal(), R.layout.item_article_detail);
			this.webViews = webViews;
		}

		@Override
		protected Object extractNewViewAttributes(Context context, View viewFromLayout, Content articleDetail)
		{
			return new ArticleDetailAttributes(viewFromLayout, webViews);
		}

		private static final class ArticleDetailAttributes extends SmartRecyclerAttributes<Content>
		{

			private final TextView availability;

			private final TextView payingVideo;

			private final TextView title;

			private final TextView diffusionDate;

			private final TextView miscInfo;

			private final WebView summary;

			private final TextView multiLangual;

			private final TextView audioDescription;

			private final TextView subtitles;

			private final TextView csa;

			/**
			 * @param webViews the list to which the summary {@link WebView} is added
			 */
			@SuppressLint("SetJavaScriptEnabled")
			private ArticleDetailAttributes(final View rootView, final List<WebView> webViews)
			{
				super(rootView);
				availability = (TextView) rootView.findViewById(R.id.availability);
				payingVideo = (TextView) rootView.findViewById(R.id.payingVideo);
				title = (TextView) rootView.findViewById(R.id.title);
				diffusionDate = (TextView) rootView.findViewById(R.id.diffusionDate);
				miscInfo = (TextView) rootView.findViewById(R.id.miscInfo);
				summary = (WebView) rootView.findViewById(R.id.summary);
				multiLangual = (TextView) rootView.findViewById(R.id.multiLangual);
				audioDescription = (TextView) rootView.findViewById(R.id.audioDescription);
				subtitles = (TextView) rootView.findViewById(R.id.subtitles);
				csa = (TextView) rootView.findViewById(R.id.csa);

				final WebSettings webSettings = summary.getSettings();
				// JavaScript runs in the summary HTML; the lint annotation on the constructor
				// silences the warning about it.
				webSettings.setJavaScriptEnabled(true);
				// Zoom is turned off for both the controls and zoom support, keeping the summary
				// at item size.
				webSettings.setBuiltInZoomControls(false);
				webSettings.setSupportZoom(false);

				// Links clicked in the summary are opened in a dedicated screen
				summary.setWebViewClient(new WebViewClient()
				{
					// Pre-Lollipop overload: hands the URL to WebViewActivity under "pageUrlExtra"
					// and returns true, so the summary WebView itself never navigates.
					@Override
					public boolean shouldOverrideUrlLoading(final WebView view, final String url)
					{
						final Intent intent = new Intent(view.getContext(), WebViewActivity.class);
						intent.putExtra("pageUrlExtra", url);
						view.getContext().startActivity(intent);
						return true;
					}

					// Same routing for Lollipop and later, where the request object carries the
					// URL.
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
					{
						final Intent intent = new Intent(view.getContext(), WebViewActivity.class);
						intent.putExtra("pageUrlExtra", request.getUrl().toString());
						view.getContext().startActivity(intent);
						return true;
					}
				});
				// Added once per holder creation, not per bind, so the list grows with the number
				// of holders built.
				webViews.add(summary);
			}

			@Override
			public void onBusinessObjectUpdated(final Content content, final boolean hasBeenSelected)
			{
				super.onBusinessObjectUpdated(content, hasBeenSelected);

				// Replay availability is judged at TimeKeeper's current time, while the DTR or DTO
				// lookup passes -1L.
				final long currentTime = TimeKeeper.getInstance().getNowInMillis();
				final Content.ContentMedia.Media.Version replayVersion = content.getReplayVersion(currentTime);
				final Content.ContentMedia.Media.Version dtrOrDtoVersion = content.getDTRorDTOVersion(-1L);

				// Only episodes show these labels. With a replay version, availability shows. With
				// no replay but a DTR or DTO version, paying shows. With both, only availability
				// shows.
				if (content.isAnEpisode())
				{
					payingVideo.setVisibility(replayVersion == null && dtrOrDtoVersion != null ? View.VISIBLE : View.GONE);
					availability.setVisibility(replayVersion != null ? View.VISIBLE : View.GONE);
					availability
						.setText(PBLVFragment.computeAvailabilityText(itemView.getContext().getResources(), replayVersion, currentTime, true));
				}
				else
				{
					payingVideo.setVisibility(View.GONE);
					availability.setVisibility(View.GONE);
				}
				title.setText(content.title);
				diffusionDate.setText(computeDiffusionDateText(content, itemView.getContext()));
				miscInfo.setText(computeMiscellaneousText(itemView.getContext().getResources(), content));
				multiLangual.setVisibility(content.isMultiLingual ? View.VISIBLE : View.GONE);
				audioDescription.setVisibility(content.isAudioDescripted ? View.VISIBLE : View.GONE);
				subtitles.setVisibility(content.isSubtitled ? View.VISIBLE : View.GONE);
				final Content.ContentMedia.Media.CSAUnicode csaIcon = content.getCSAIcon();
				// Hidden only for TP; a null icon leaves the label visible with empty text.
				csa.setVisibility(csaIcon == Content.ContentMedia.Media.CSAUnicode.TP ? View.GONE : View.VISIBLE);
				csa.setText(csaIcon != null ? csaIcon.toString() : "");
				// The asset base URL lets the relative style.css link resolve to the app's assets.
				// The body is content.text, or content.description when text is null or empty,
				// inserted as raw HTML.
				summary.loadDataWithBaseURL("file:///android_asset/", "<html>" + "<head>" + "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />"
					+ "</head>" + "<body>" + (TextUtils.isEmpty(content.text) ? content.description : content.text) + "</body>" + "</html>", "text/html", "utf-8",
					null);
			}

			/**
			 * Joins the non-empty parts with " | " in the order category, duration, production
			 * year, CSA value. Duration appears only when the content has a replay or DTR/DTO
			 * version, and a year of 0 or below is skipped. For example, category C with a version
			 * giving duration D, year 0 and CSA value V gives "C | D | V".
			 */
			private String computeMiscellaneousText(Resources resources, Content content)
			{
				final String category = content.getCategory();
				final String duration = resources.getString(R.string.minutes, content.getDurationInMin());
				final String productionYear = content.productionYear > 0 ? String.valueOf(content.productionYear) : "";
				final String csaValue = content.getCSA();
				final StringBuilder miscText = new StringBuilder();
				if (!TextUtils.isEmpty(category))
				{
					miscText.append(category);
				}

				if (!TextUtils.isEmpty(duration) && (content.getReplayVersion(-1L) != null || content.getDTRorDTOVersion(-1L) != null))
				{
					addSeparatorIfNecessary(miscText);
					miscText.append(duration);
				}
				if (!TextUtils.isEmpty(productionYear))
				{
					addSeparatorIfNecessary(miscText);
					miscText.append(productionYear);
				}
				if (!TextUtils.isEmpty(csaValue))
				{
					addSeparatorIfNecessary(miscText);
					miscText.append(csaValue);
				}
				return miscText.toString();
			}

			private void addSeparatorIfNecessary(StringBuilder string)
			{
				// Adds the separator only after some text, so the result never starts with " | ".
				if (string.length() > 0)
				{
					string.append(" | ");
				}
			}

			private String computeDiffusionDateText(final Content content, final Context context)
			{
				final DateTime diffusionDate = content.getDate();
				// A null date yields an empty string instead of a formatted line.
				if (diffusionDate != null)
				{
					// The pattern gives the French weekday abbreviation, day.month.year, the word
					// à, then hours, a literal h and minutes. Articles use the publication string,
					// and other classes the diffusion string.
					final SimpleDateFormat sdf = new SimpleDateFormat("EEE dd.MM.yyyy \u00e0 HH'h'mm", Locale.FRENCH);
					return context.getResources()
						.getString(content.contentClass == Content.ContentClass.article ? R.string.articlePublicationDate : R.string.articleDiffusionDate,
							sdf.format(diffusionDate.toDate()));
				}
				return "";
			}

			/**
			 * Counts whole days between now and the version's end, so 2.5 days remaining gives 2
			 * and the plural days text. When days is not positive, the text falls back to hours,
			 * with one hour as the floor when hours is not positive either. A null version gives
			 * an empty string.
			 */
			private String computeAvailabilityText(final Resources resources, final Content.ContentMedia.Media.Version version,
													final long currentTimeInMillis)
			{
				if (version != null)
				{
					final long endDateInMillis = version.getEndDateInMillis();
					final Period period = new Period(currentTimeInMillis, endDateInMillis, PeriodType.days());
					final int days = period.getDays();
					final int hours = period.getHours();
					if (days > 0)
					{
						return resources
							.getString(R.string.articleAvailable, resources.getQuantityString(R.plurals.days, days, Integer.valueOf(days)));
					}
					else if (hours > 0)
					{
						return resources
							.getString(R.string.articleAvailable, resources.getQuantityString(R.plurals.hours, hours, Integer.valueOf(hours)));
					}
					else
					{
						return resources.getString(R.string.articleAvailable, resources.getQuantityString(R.plurals.hours, 1, Integer.valueOf(1)));
					}
				}
				return "";
			}
		}
	}

}
