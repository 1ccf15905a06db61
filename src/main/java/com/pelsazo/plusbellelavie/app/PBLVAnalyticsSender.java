/*
 * Sends screen views and gestures to the AT Internet tracker. Screens reach onStartActivity either
 * directly or from onLifeCycleEvent, which turns lifecycle events of fragments and activities
 * implementing ATInternetMarker into a Bundle keyed by the *_EXTRA constants. logEvent reads the
 * same keys to build a gesture. Nothing reaches the tracker until the public isEnabled flag is set
 * to true, though debug logging still runs.
 */
package com.pelsazo.plusbellelavie.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Gesture;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.smartnsoft.droid4me.analytics.AnalyticsSender;
import com.smartnsoft.droid4me.app.ActivityController;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.fragment.PBLVFragment;

import java.util.HashMap;

public final class PBLVAnalyticsSender
    implements AnalyticsSender<Bundle>, ActivityController.Interceptor
{

  /**
   * Implemented by screens that want a page view: name, chapter and sub-chapter feed the screen,
   * and the custom-var trio is read only for fragments whose tag needs business objects.
   */
  public static interface ATInternetMarker
  {
    String getPageName();

    String getChapter();

    String getSubChapter();

    int getCustomVarId();

    String getCustomVarValue();

    CustomVar.CustomVarType getCustomType();
  }

  public static enum ATInternetGestureType
  {

    sendTouch, sendExit;

  }

  /**
   * Page, chapter and sub-chapter names for callers to put in the Bundle; this class itself reads
   * only the *_EXTRA keys below.
   */
  public static final String HOME = "accueil";

  public static final String HOME_NEWS = "accueil-news";

  public static final String HOME_VIDEOS = "accueil-videos";

  public static final String HOME_COMMUNITY = "accueil-communaute";

  public static String SUB_CHAPTER_HOME = "accueil";

  public static final String CHAPTER_HOMEPAGE = "homepage";

  public static final String CHAPTER_NEWS = "news";

  public static final String CHAPTER_VIDEOS = "videos";

  public static final String CHAPTER_COMMUNITY = "communaute";

  public static final String CHAPTER_SEARCH = "recherche";

  public static final String CHAPTER_SOCIAL_SHARING = "partage-social";

  public static String SUB_CHAPTER_ARTICLES = "articles";

  public static final String SUB_CHAPTER_ARTICLE = "article";

  public static String SUB_CHAPTER_VIDEOS_LAST = "dernieres-videos";

  public static String SUB_CHAPTER_VIDEOS_ON_TOP = "videos-a-la-une";

  public static final String SUB_CHAPTER_VIDEO = "video";

  public static final String SEARCH_RESULT = "resultats-recherche";

  public static final String SPLASHSCREEN = "splashscreen";

  /**
   * Bundle keys shared by onStartActivity, logEvent and onLifeCycleEvent; writers and readers must
   * use the same constants.
   */
  public static final String CHAPTER_EXTRA = "chapterExtra";

  public static final String SUB_CHAPTER_EXTRA = "subChapterExtra";

  public static final String SUB_SUB_CHAPTER_EXTRA = "subSubChapterExtra";

  public static final String CUSTOM_VARS_ID_EXTRA = "customVarsIdExtra";

  public static final String CUSTOM_VARS_VALUE_EXTRA = "customVarsValueExtra";

  public static final String CUSTOM_VARS_TYPE_EXTRA = "customVarsTypeExtra";

  public static final String GESTURE_TYPE_EXTRA = "gestureTypeExtra";

  private final Tracker atInternetTracker;

  /**
   * Defaults to false, so until it is set the sender only logs and never creates screens or
   * gestures.
   */
  public boolean isEnabled;

  public PBLVAnalyticsSender(Context context)
  {
    atInternetTracker = new Tracker(context, new HashMap<String, Object>()
    {{
        put("log", " logc238");
        put("logSSL", "logs1238");
        put("site", 0);
        put("secure", true);
        put("enableCrashDetection", true);
    }});
    // The level-2 id comes from a string resource, so that string must hold a decimal integer, or
    // Integer.valueOf throws NumberFormatException during construction.
    atInternetTracker.Context().setLevel2(Integer.valueOf(context.getResources().getString(R.string.atInternetLevel2Id)));
  }

  @Override
  public void onStartActivity(Activity activity, String pageStateName, Bundle customInfos)
  {
    // Read before the isEnabled check so that the debug line below can report them even when
    // sending is off.
    String chapter = customInfos.getString(CHAPTER_EXTRA);
    String subChapter = customInfos.getString(SUB_CHAPTER_EXTRA);
    if (isEnabled)
    {
      Screen screen = atInternetTracker.Screens().add(pageStateName, chapter, subChapter);
      // Custom vars are attached only when all three keys are present, as onLifeCycleEvent writes
      // them for fragments whose tag needs business objects.
      if (customInfos.containsKey(CUSTOM_VARS_ID_EXTRA) && customInfos.containsKey(CUSTOM_VARS_VALUE_EXTRA) && customInfos.containsKey(CUSTOM_VARS_TYPE_EXTRA))
      {
        try
        {
          int id = customInfos.getInt(CUSTOM_VARS_ID_EXTRA);
          String value = customInfos.getString(CUSTOM_VARS_VALUE_EXTRA);
          CustomVar.CustomVarType type = (CustomVar.CustomVarType) customInfos.getSerializable(CUSTOM_VARS_TYPE_EXTRA);
          // A missing or null type falls back to App rather than failing.
          if (type == null)
          {
            type = CustomVar.CustomVarType.App;
          }
          screen.CustomVars().add(id, value, type);
        }
        catch (Exception e)
        {
          // A failure here is warned and reported but not rethrown, so the screen is still sent
          // without its custom var.
          if (log.isWarnEnabled())
          {
            log.warn("Cannot compute custom vars", e);
          }
          ActivityController.getInstance().getExceptionHandler().reportIssueIfNecessary(true, e);
        }
      }
      screen.sendView();
    }

    if (log.isDebugEnabled())
    {
      log.debug("Sending a screen with chapter '" + chapter + "' sub-chapter '" + subChapter + "' page '" + pageStateName + "'");
    }
  }

  @Override
  public void onEndActivity(Activity activity)
  {
  }

  @Override
  public void logEvent(Context context, String eventLabel, Bundle customInfos)
  {
    String chapter = customInfos.getString(CHAPTER_EXTRA);
    String subChapter = customInfos.getString(SUB_CHAPTER_EXTRA);
    String subSubChapter = customInfos.getString(SUB_SUB_CHAPTER_EXTRA);
    ATInternetGestureType gestureType = (ATInternetGestureType) customInfos.getSerializable(GESTURE_TYPE_EXTRA);
    if (isEnabled)
    {
      Gesture gesture = getFinalGesture(eventLabel, chapter, subChapter, subSubChapter);
      // The gesture is built before the switch and sent by whichever of the two methods the Bundle
      // named.
      switch (gestureType)
      {
      case sendTouch:
        gesture.sendTouch();
        break;
      case sendExit:
        gesture.sendExit();
        break;
      }
    }
    if (log.isDebugEnabled())
    {
      log.debug("Sending an event with chapter '" + chapter + "' sub-chapter '" + subChapter + "' sub-sub-chapter '" + subSubChapter + "' label '" + eventLabel + "' gesture '" + gestureType + "'");
    }
  }

  @Override
  public void logError(Context context, String errorLabel, Bundle customInfos)
  {
  }

  /**
   * Creates {@code Gesture} object depending of passed chapter and subchapter. {@code Gesture} contains gesture name, chapter, and 2 sub-chapter
   * 
   * @param eventLabel
   * @param chapter
   * @param subChapter
   * @param subSubChapter
   * @return {@code Gesture} object, if argument chapter or argument subChapter is empty, then creates custom default gesture
   *         {@code Gesture} object
   */
  private Gesture getFinalGesture(String eventLabel, String chapter, String subChapter, String subSubChapter)
  {
    // With chapter 'news', subChapter 'article' and an empty subSubChapter, this test fails and
    // the next branch builds a two-level gesture.
    if (!TextUtils.isEmpty(chapter) && !TextUtils.isEmpty(subChapter) && !TextUtils.isEmpty(subSubChapter))
    {
      return atInternetTracker.Gestures().add(eventLabel, chapter, subChapter, subSubChapter);
    }
    else if (!TextUtils.isEmpty(chapter) && !TextUtils.isEmpty(subChapter))
    {
      return atInternetTracker.Gestures().add(eventLabel, chapter, subChapter);
    }
    else
    {
      // Reached whenever subChapter is empty, whatever subSubChapter holds; chapter is passed as
      // is, even if empty or null.
      return atInternetTracker.Gestures().add(eventLabel, chapter);
    }
  }

  @Override
  public void onLifeCycleEvent(Activity activity, Object instance, InterceptorEvent event)
  {
    // quite ugly to been able to differentiate the case of onFulfillDisplayObjectsDone
    if (instance != null)
    {
      // A non-null instance means a fragment event; the marker is then cast to PBLVFragment, so it
      // must be one or the cast throws ClassCastException.
      if (instance instanceof PBLVAnalyticsSender.ATInternetMarker)
      {
        PBLVFragment fragment = (PBLVFragment) instance;
        boolean resume = event == InterceptorEvent.onResume;
        boolean fulfillDisplayObjectsDone = event == InterceptorEvent.onFulfillDisplayObjectsDone;
        // && binds tighter than ||: a tag that needs no business objects is sent on onResume, and
        // one that needs them only on onFulfillDisplayObjectsDone, so each view is counted at one
        // of the two events, never both.
        if (resume && !fragment.isBusinessObjectNeededForTag() || fulfillDisplayObjectsDone && fragment.isBusinessObjectNeededForTag())
        {
          ATInternetMarker fragmentTag = (ATInternetMarker) instance;
          Bundle customInfos = new Bundle();
          customInfos.putString(PBLVAnalyticsSender.CHAPTER_EXTRA, fragmentTag.getChapter());
          customInfos.putString(PBLVAnalyticsSender.SUB_CHAPTER_EXTRA, fragmentTag.getSubChapter());
          // Only tags that need business objects supply custom vars, and they reach this point
          // only on onFulfillDisplayObjectsDone.
          if (fragment.isBusinessObjectNeededForTag())
          {
            customInfos.putInt(PBLVAnalyticsSender.CUSTOM_VARS_ID_EXTRA, fragmentTag.getCustomVarId());
            customInfos.putString(PBLVAnalyticsSender.CUSTOM_VARS_VALUE_EXTRA, fragmentTag.getCustomVarValue());
            customInfos.putSerializable(PBLVAnalyticsSender.CUSTOM_VARS_TYPE_EXTRA, fragmentTag.getCustomType());
          }
          onStartActivity(activity, fragmentTag.getPageName(), customInfos);
        }
      }
    }
    else
    {
      // Activity-level event: markers are sent on each onResume, with chapter and sub-chapter only
      // and no custom vars.
      final boolean resume = event == InterceptorEvent.onResume;
      if (resume && activity instanceof ATInternetMarker)
      {
        ATInternetMarker activityTag = (ATInternetMarker) activity;
        Bundle customInfos = new Bundle();
        customInfos.putString(PBLVAnalyticsSender.CHAPTER_EXTRA, activityTag.getChapter());
        customInfos.putString(PBLVAnalyticsSender.SUB_CHAPTER_EXTRA, activityTag.getSubChapter());
        onStartActivity(activity, activityTag.getPageName(), customInfos);
      }
    }
  }

}
