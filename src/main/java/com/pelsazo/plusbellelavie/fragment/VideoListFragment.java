/*
 * Reuses HomeFragment's list screen for videos, overriding its callNews, callOnTopVideos and
 * callPunchline switches to return false. For AT Internet analytics it reports the videos chapter,
 * the home subchapter and the HOME_VIDEOS page name. The custom variable getters pass
 * HomeFragment's values through unchanged.
 */
package com.pelsazo.plusbellelavie.fragment;

import com.atinternet.tracker.CustomVar;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender;

@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.recycler_fragment, fragmentTitleIdentifier = R.string.videos)
public final class VideoListFragment
    extends HomeFragment
    implements PBLVAnalyticsSender.ATInternetMarker
{

  @Override
  public String getChapter()
  {
    return PBLVAnalyticsSender.CHAPTER_VIDEOS;
  }

  @Override
  public String getSubChapter()
  {
    return PBLVAnalyticsSender.SUB_CHAPTER_HOME;
  }

  @Override
  public int getCustomVarId()
  {
    return super.getCustomVarId();
  }

  @Override
  public String getCustomVarValue()
  {
    return super.getCustomVarValue();
  }

  @Override
  public CustomVar.CustomVarType getCustomType()
  {
    return super.getCustomType();
  }

  @Override
  public boolean callNews()
  {
    return false;
  }

  @Override
  public boolean callOnTopVideos()
  {
    return false;
  }

  @Override
  public boolean callPunchline()
  {
    return false;
  }

  @Override
  public String getPageName()
  {
    return PBLVAnalyticsSender.HOME_VIDEOS;
  }

}
