package com.pelsazo.plusbellelavie.fragment;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.R;

/**
 * Display the video fragment.
 */
@ActivityAnnotations.FragmentAnnotation(surviveOnConfigurationChanged = true, homeAsBack = true, layoutIdentifier = R.layout.article_and_video_fragment)
public final class VideoFragment
    extends BaseArticleFragment
{
}
