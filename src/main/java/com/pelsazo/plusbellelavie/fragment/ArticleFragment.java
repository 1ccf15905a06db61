package com.pelsazo.plusbellelavie.fragment;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.R;

/**
 * Implementation of a {@link BaseArticleFragment} that displays an article screen.
 *
 * @see BaseArticleFragment
 */
@ActivityAnnotations.FragmentAnnotation(homeAsBack = true, layoutIdentifier = R.layout.article_and_video_fragment, surviveOnConfigurationChanged = true, fragmentTitleIdentifier = R.string.videos)
public final class ArticleFragment
    extends BaseArticleFragment
{

  /**
   * Marks the article variant: the base class hides the player container and adds the article
   * header wrapper.
   */
  @Override
  public boolean isArticleFragmentInstance()
  {
    return true;
  }

}
