/*
 * Jackson-bound record of one published item, article or video, with its taxonomies and media
 * attachments. Most getters walk contentMedias and read the first media of type main, for the
 * date, CSA rating, duration, SI id, origin and replay or DTO/DTR versions. Picture getters
 * instead read the first media of type image and take URLs from its Pattern maps. Unparseable
 * dates are logged, reported through ActivityController's exception handler, and treated as
 * absent. The getters that iterate contentMedias expect it to be non-null.
 */
package com.pelsazo.plusbellelavie.bo;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.log.AndroidLogger;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Content implements Serializable, Comparable<Content>
{

  private static final AndroidLogger log = new AndroidLogger(Content.class);

  /**
   * Used by getFormatedDate: two-digit day, two-digit month and four-digit year, separated by
   * dots.
   */
  private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");

  public static enum ContentType
  {
    extrait, episode,
    @JsonEnumDefaultValue
    unknown;
  }

  public static enum ContentClass
  {
    article, video,
    @JsonEnumDefaultValue
    unknown;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ContentMedia implements Serializable
  {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Media implements Serializable
    {

      public static final class Version implements Serializable
      {

        public static enum VersionFormat
        {
          HD, SD,
          @JsonEnumDefaultValue
          unknown;
        }

        public static enum VersionOffer
        {
          REPLAY, DTO, DTR,
          @JsonEnumDefaultValue
          unknown;
        }

        public static enum VersionClass
        {
          web,
          @JsonEnumDefaultValue
          unknown;
        }

        public final String id;

        public final VersionFormat format;

        public final VersionOffer offer;

        public final VersionClass type;

        public final String beginDate;

        public final String endDate;

        public final String price;

        /**
         * The JSON key "class" fills type, and "begin_date" and "end_date" stay raw strings until
         * getEndDateInMillis parses them.
         */
        @SuppressWarnings("hiding")
        @JsonCreator
        public Version(@JsonProperty("id") String id, @JsonProperty("format") VersionFormat format, @JsonProperty("offer") VersionOffer offer,
            @JsonProperty("class") VersionClass type, @JsonProperty("begin_date") String beginDate, @JsonProperty("end_date") String endDate,
            @JsonProperty("price") String price)
        {
          this.id = id;
          this.format = format;
          this.offer = offer;
          this.type = type;
          this.beginDate = beginDate;
          this.endDate = endDate;
          this.price = price;
        }

        /**
         * @return the end {@code DateTime} of this video version, as in milliseconds from {@code System#currentTimeMillis()}
         * @throws Exception if the end date is incorrectly formatted
         */
        public long getEndDateInMillis()
        {
          // Parses endDate with Joda's ISO parser on every call. Callers in Content wrap the call
          // in a catch, so a bad value skips that version instead of aborting the search.
          return DateTime.parse(endDate).getMillis();
        }

      }

      /**
       * Maps the JSON strings "si-video" and "dailymotion"; SiVideo is the fallback for
       * unrecognised values.
       */
      public static enum SiOrigin
      {
        @JsonEnumDefaultValue
        @JsonProperty("si-video")
        SiVideo,
        @JsonProperty("dailymotion")
        Dailymotion,
      }

      /**
       * toString returns the character string given to each constant rather than the constant's
       * name, so printing a constant shows that string. TP is also the fallback for unrecognised
       * codes.
       */
      public enum CSAUnicode
      {
        @JsonEnumDefaultValue
        @JsonProperty("TP")
        TP(""),
        @JsonProperty("10")
        Ten("\ue008"),
        @JsonProperty("12")
        Twelve("\ue009"),
        @JsonProperty("16")
        Sixteen("\ue00a"),
        @JsonProperty("18")
        Eighteen("\ue00b");

        private final String unicode;

        private CSAUnicode(String unicode)
        {
          this.unicode = unicode;
        }

        @Override
        public String toString()
        {
          return unicode;
        }
      }

      public final String siId;

      public final SiOrigin siOrigin;

      public final String title;

      public final String beginDate;

      public final int duration;

      public final List<Pattern> patterns;

      public final List<Version> versions;

      public final String endDate;

      public final String ratingCsa;

      public final CSAUnicode ratingCsaCode;

      /**
       * The JSON keys "rating_csa" and "rating_csa_code" fill two independent fields, so one can
       * be present without the other.
       */
      @JsonCreator
      public Media(@SuppressWarnings("hiding") @JsonProperty("si_id") String siId, @SuppressWarnings("hiding") @JsonProperty("si_origin") SiOrigin siOrigin,
          @JsonProperty("title") String title,
          @JsonProperty("begin_date") String beginDate, @JsonProperty("end_date") String endDate, @JsonProperty("duration") int duration,
          @JsonProperty("rating_csa") String ratingCsa, @JsonProperty("rating_csa_code") CSAUnicode ratingCsaCode,
          @JsonProperty("patterns") List<Pattern> patterns, @JsonProperty("versions") List<Version> versions)
      {
        this.siId = siId;
        this.siOrigin = siOrigin;
        this.title = title;
        this.beginDate = beginDate;
        this.duration = duration;
        this.patterns = patterns;
        this.endDate = endDate;
        this.ratingCsa = ratingCsa;
        this.ratingCsaCode = ratingCsaCode;
        this.versions = versions;
      }

    }

    public static enum ContentMediaType
    {
      main, image,
      @JsonEnumDefaultValue
      unknown;
    }

    public final int id;

    public final ContentMediaType type;

    public final Media media;

    @JsonCreator
    public ContentMedia(@JsonProperty("id") int id, @JsonProperty("type") ContentMediaType type, @JsonProperty("media") Media media)
    {
      this.id = id;
      this.type = type;
      this.media = media;
    }

    /**
     * Takes the first pattern of type carre and returns its w:400 URL directly, even when that URL
     * is null, without looking at later carre patterns. media must be non-null.
     */
    public String getSquareImage()
    {
      if (media.patterns != null)
      {
        for (Pattern pattern : media.patterns)
        {
          if (pattern.type == Pattern.PatternType.carre)
          {
            return pattern.getSquareImage();
          }
        }
      }
      return null;
    }

    /**
     * Same lookup as getSquareImage, but for the first vignette_16x9 pattern and its w:1024 URL.
     */
    public String getVignetteImage()
    {
      if (media.patterns != null)
      {
        for (Pattern pattern : media.patterns)
        {
          if (pattern.type == Pattern.PatternType.vignette_16x9)
          {
            return pattern.getVignetteImage();
          }
        }
      }
      return null;
    }

  }

  /**
   * toString returns the label, so VideosOnTop prints as "videos-a-la-une".
   */
  public static enum ContentCategories
  {
    Articles("article"), VideosOnTop("videos-a-la-une"), VideosLast("dernieres-videos"), VideosCategories("videos-categories"), Other("other");
    private final String label;

    private ContentCategories(String label)
    {
      this.label = label;
    }

    @Override
    public String toString()
    {
      return label;
    }
  }

  public final int id;

  public final String label;

  public final String title;

  public final String slug;

  public final String url;

  /**
   * The complete URL of the resource, with its slashes replaced by underscores
   */
  public final String url_complete;

  public final String description;

  public final String text;

  public final int episode;

  public final int season;

  public final int productionYear;

  public final String headlineTitle;

  public final List<Taxonomy> contentTaxonomys;

  public final List<ContentMedia> contentMedias;

  public final DateTime lastPublicationDate;

  public final boolean isMultiLingual;

  public final boolean isAudioDescripted;

  public final boolean isSubtitled;

  /**
   * The only non-final field of Content, so code holding an instance can reassign it after
   * deserialization.
   */
  public int order;

  public final ContentClass contentClass;

  public final ContentType contentType;

  /**
   * The JSON key "url_page" fills slug and "saison" fills season. Absent int keys leave Jackson's
   * default of 0. lastPublicationDate is parsed once here, so a bad value is reported at
   * construction and stored as null.
   */
  @JsonCreator
  public Content(@JsonProperty("id") int id, @JsonProperty("label") String label, @JsonProperty("title") String title, @JsonProperty("url_page") String slug,
      @JsonProperty("url") String url, @JsonProperty("url_complete") String url_complete, @JsonProperty("description") String description,
      @JsonProperty("text") String text, @JsonProperty("episode") int episode, @JsonProperty("saison") int season,
      @JsonProperty("production_year") int productionYear, @JsonProperty("headline_title") String headlineTitle,
      @JsonProperty("content_has_taxonomys") List<Taxonomy> contentTaxonomys, @JsonProperty("content_has_medias") List<ContentMedia> contentMedias,
      @JsonProperty("last_publication_date") String lastPublicationDate, @JsonProperty("is_multi_lingual") boolean isMultiLingual,
      @JsonProperty("is_audio_descripted") boolean isAudioDescripted, @JsonProperty("is_subtitled") boolean isSubtitled, @JsonProperty("order") int order,
      @JsonProperty("class") ContentClass contentClass, @JsonProperty("type") ContentType contentType)
  {
    this.id = id;
    this.label = label;
    this.title = title;
    this.slug = slug;
    this.url = url;
    // For example, "a/b/c" becomes "a_b_c"; null and the empty string are kept as they are.
    this.url_complete = ((url_complete != null) && (!url_complete.isEmpty())) ? url_complete.replace("/", "_") : url_complete;
    this.description = description;
    this.text = text;
    this.episode = episode;
    this.season = season;
    this.productionYear = productionYear;
    this.headlineTitle = headlineTitle;
    this.contentTaxonomys = contentTaxonomys;
    this.contentMedias = contentMedias;
    this.lastPublicationDate = getLastPublicationDate(lastPublicationDate);
    this.isMultiLingual = isMultiLingual;
    this.isAudioDescripted = isAudioDescripted;
    this.isSubtitled = isSubtitled;
    this.order = order;
    this.contentClass = contentClass;
    this.contentType = contentType;
  }

  /**
   * Only videos look at media. The first main media with a non-empty beginDate decides the result.
   * If that date fails to parse, null is returned at once, with no fallback to
   * lastPublicationDate. Main media without a beginDate are skipped, and when none has one, the
   * method falls back to lastPublicationDate. Articles always use lastPublicationDate.
   */
  public DateTime getDate()
  {
    if (contentClass == ContentClass.video)
    {
      for (ContentMedia contentMedia : contentMedias)
      {
        if (contentMedia.type == ContentMedia.ContentMediaType.main)
        {
          if (contentMedia.media != null && !TextUtils.isEmpty(contentMedia.media.beginDate))
          {
            try
            {
              return DateTime.parse(contentMedia.media.beginDate);
            }
            catch (Exception exception)
            {
              if (log.isWarnEnabled())
              {
                log.warn("Cannot parse the date '" + contentMedia.media.beginDate + "'", exception);
              }
              ActivityController.getInstance().getExceptionHandler()
                  .reportIssueIfNecessary(true, new Exception("Cannot parse the date '" + contentMedia.media.beginDate + "'", exception));
              return null;
            }
          }
        }
      }
    }
    return lastPublicationDate;
  }

  /**
   * Returns the first non-empty ratingCsa among main media, or null when there is none.
   */
  public String getCSA()
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      if (contentMedia.type == ContentMedia.ContentMediaType.main)
      {
        if (contentMedia.media != null && !TextUtils.isEmpty(contentMedia.media.ratingCsa))
        {
          return contentMedia.media.ratingCsa;
        }
      }
    }
    return null;
  }

  /**
   * Selects media by a non-empty ratingCsa, not by ratingCsaCode, so the result is null when the
   * text rating exists but the code was absent from the JSON.
   */
  public ContentMedia.Media.CSAUnicode getCSAIcon()
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      if (contentMedia.type == ContentMedia.ContentMediaType.main)
      {
        if (contentMedia.media != null && !TextUtils.isEmpty(contentMedia.media.ratingCsa))
        {
          return contentMedia.media.ratingCsaCode;
        }
      }
    }
    return null;
  }

  /**
   * Returns null whenever getDate does, including after a failed video date parse.
   */
  public String getFormatedDate()
  {
    final DateTime date = getDate();
    if (date != null)
    {
      return dateTimeFormatter.print(date);
    }
    return null;
  }

  /**
   * Reads only the first main media; division truncates, so 359 seconds gives 5; returns 0 without
   * a main media or when it has no media.
   */
  public int getDurationInMin()
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      if (contentMedia.type == ContentMedia.ContentMediaType.main)
      {
        return contentMedia.media == null ? 0 : Seconds.seconds(contentMedia.media.duration).toStandardMinutes().getMinutes();
      }
    }
    return 0;
  }

  /**
   * Stops at the first image media. If that media has no carre pattern, the result is null, even
   * when a later image media has one.
   */
  public String getSquareImage()
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      if (contentMedia.type == ContentMedia.ContentMediaType.image)
      {
        return contentMedia.getSquareImage();
      }
    }
    return null;
  }

  /**
   * Same rule as getSquareImage, applied to the vignette URL of the first image media.
   */
  public String getVignetteImage()
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      if (contentMedia.type == ContentMedia.ContentMediaType.image)
      {
        return contentMedia.getVignetteImage();
      }
    }
    return null;
  }

  /**
   * @param epochMilliseconds the number of milliseconds to check the validity of the replay (which can be -1 to get the replay version, no matter if the replay is expired
   *          of not)
   * @return the version which contains a replay, or null if there is not such version
   */
  public ContentMedia.Media.Version getReplayVersion(long epochMilliseconds)
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      // Only main media with non-null media and versions are searched; within them, versions are
      // scanned in list order.
      if ((contentMedia.type == ContentMedia.ContentMediaType.main) && (contentMedia.media != null) && (contentMedia.media.versions != null))
      {
        for (ContentMedia.Media.Version version : contentMedia.media.versions)
        {
          if (version.type == ContentMedia.Media.Version.VersionClass.web)
          {
            if (version.offer == ContentMedia.Media.Version.VersionOffer.REPLAY)
            {
              // With -1, the first web REPLAY version is returned without parsing its end date.
              if (epochMilliseconds == -1L)
              {
                return version;
              }
              try
              {
                // The end date must be strictly after the given time. An end date equal to
                // epochMilliseconds counts as expired, while one second later (epochMilliseconds +
                // 1000) is returned.
                if (version.getEndDateInMillis() > epochMilliseconds)
                {
                  return version;
                }
              }
              catch (Exception exception)
              {
                // A parse failure is logged and reported, then the loop moves on to the next
                // version rather than returning.
                if (log.isWarnEnabled())
                {
                  log.warn("Cannot parse the end date of the free version");
                }
                ActivityController.getInstance().getExceptionHandler()
                    .reportIssueIfNecessary(true,
                        new Exception("Cannot parse the end date of the free version for the content with id '" + id + "\"", exception));
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * @param epochMilliseconds the number of milliseconds to check the validity of the replay (which can be -1 to get the replay version, no matter if the replay is expired
   *          of not)
   * @return {@code true} if it has a valid replay, {@code false} otherwise
   */
  public boolean hasReplayVersion(long epochMilliseconds)
  {
    return getReplayVersion(epochMilliseconds) != null;
  }

  /**
   * @param epochMilliseconds the number of milliseconds to check the validity of the replay (which can be -1 to get the replay version, no matter if the replay is expired
   *          of not)
   * @return {@code true} if it has a valid DTR or DTO version, {@code false} otherwise
   */
  public boolean hasDTRorDTOVersion(long epochMilliseconds)
  {
    return getDTRorDTOVersion(epochMilliseconds) != null;
  }

  /**
   * @param epochMilliseconds the number of milliseconds to check the validity of the replay (which can be -1 to get the replay version, no matter if the replay is expired
   *          of not)
   * @return the {@code Version} that contains valid DTR or DTO replay or {@code null}
   */
  public ContentMedia.Media.Version getDTRorDTOVersion(long epochMilliseconds)
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      if ((contentMedia.type == ContentMedia.ContentMediaType.main) && (contentMedia.media != null) && (contentMedia.media.versions != null))
      {
        for (ContentMedia.Media.Version version : contentMedia.media.versions)
        {
          if (version.type == ContentMedia.Media.Version.VersionClass.web)
          {
            if (version.offer == ContentMedia.Media.Version.VersionOffer.DTO || version.offer == ContentMedia.Media.Version.VersionOffer.DTR)
            {
              if (epochMilliseconds == -1L)
              {
                return version;
              }
              try
              {
                if (version.getEndDateInMillis() > epochMilliseconds)
                {
                  return version;
                }
              }
              catch (Exception exception)
              {
                if (log.isWarnEnabled())
                {
                  log.warn("Cannot parse the end date of the DTR or DTO version");
                }
                ActivityController.getInstance().getExceptionHandler()
                    .reportIssueIfNecessary(true, new Exception(
                        "Cannot parse the end date of the DTR or DTO version for the content with id '" + id + "\"", exception));
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Only videos have a category. The method returns the label of the child of the first taxonomy
   * whose type is "category" and whose child's type is "categorie". It returns an empty string,
   * not null, otherwise.
   */
  public String getCategory()
  {
    if (contentTaxonomys != null)
    {
      if (this.contentClass == ContentClass.video)
      {
        for (Taxonomy taxonomy : contentTaxonomys)
        {
          if ("category".equals(taxonomy.type))
          {
            if (taxonomy.child != null)
            {
              if ("categorie".equals(taxonomy.child.type))
              {
                return taxonomy.child.label;
              }
            }
          }
        }
      }
    }
    return "";
  }

  /**
   * Returns the child url of the first "tag" taxonomy whose child has a non-empty url, or an empty
   * string. Unlike getCategory, this applies to every content class.
   */
  public String getTag()
  {
    if (contentTaxonomys != null)
    {
      for (Taxonomy taxonomy : contentTaxonomys)
      {
        if ("tag".equals(taxonomy.type) && taxonomy.child != null && !TextUtils.isEmpty(taxonomy.child.url))
        {
          return taxonomy.child.url;
        }
      }
    }
    return "";
  }

  /**
   * Main media without an siId are skipped, so a later main media can supply the value.
   * getDurationInMin, by contrast, stops at the first main media.
   */
  public String getSiId()
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      if (contentMedia.type == ContentMedia.ContentMediaType.main && contentMedia.media != null && !TextUtils.isEmpty(contentMedia.media.siId))
      {
        return contentMedia.media.siId;
      }
    }
    return null;
  }

  /**
   * Skips main media with a null siOrigin and returns the first non-null value, or null.
   */
  public ContentMedia.Media.SiOrigin getOrigin()
  {
    for (ContentMedia contentMedia : contentMedias)
    {
      if (contentMedia.type == ContentMedia.ContentMediaType.main && contentMedia.media != null && contentMedia.media.siOrigin != null)
      {
        return contentMedia.media.siOrigin;
      }
    }
    return null;
  }

  /**
   * Both numbers must be positive. For example, episode 3 with season 0 (an absent "saison" key)
   * gives false.
   */
  public boolean isAnEpisode()
  {
    return this.episode > 0 && this.season > 0;
  }

  /**
   * Returns null for null or empty input, and also after a parse failure, which is logged and
   * reported.
   */
  private final DateTime getLastPublicationDate(String lastPublicationDate)
  {
    if (lastPublicationDate != null && !lastPublicationDate.isEmpty())
    {
      try
      {
        return DateTime.parse(lastPublicationDate);
      }
      catch (Exception exception)
      {
        if (log.isWarnEnabled())
        {
          log.warn("Cannot parse the date '" + lastPublicationDate + "'", exception);
        }
        ActivityController.getInstance().getExceptionHandler()
            .reportIssueIfNecessary(true, new Exception("Cannot parse the date '" + lastPublicationDate + "'", exception));
      }
    }
    return null;
  }

  /**
   * The hash is built from id, title, episode, season and headlineTitle, starting from id and
   * folding each field in with the multiplier 31.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = id;
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    result = prime * result + episode;
    result = prime * result + season;
    result = prime * result + ((headlineTitle == null) ? 0 : headlineTitle.hashCode());
    return result;
  }

  @Override
  public int compareTo(Content another)
  {
    // Orders by lastPublicationDate ascending, not by getDate, so a video's begin date plays no
    // part; a content without that date comes before the dated ones.
    if (this.lastPublicationDate != null && another.lastPublicationDate != null)
    {
      return this.lastPublicationDate.compareTo(another.lastPublicationDate);
    }
    else
    {
      return this.lastPublicationDate == null ? (another.lastPublicationDate == null ? 0 : -1) : 1;
    }
  }

}
