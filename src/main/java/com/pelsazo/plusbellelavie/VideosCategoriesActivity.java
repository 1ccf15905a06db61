/*
 * Screen listing video categories, built entirely from its annotation: layout, toolbar, fragment
 * container and fragment class, with rotation allowed, an up arrow and the activity title.
 */
package com.pelsazo.plusbellelavie;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.fragment.VideosCategoriesFragment;

@ActivityAnnotations.ActivityAnnotation(contentViewIdentifier = R.layout.appbar_scrolling_activity, toolbarIdentifier = R.id.toolbar, fragmentContainerIdentifier = R.id.fragmentContainer, fragmentClass = VideosCategoriesFragment.class, canRotate = true, actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp, actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle)
public final class VideosCategoriesActivity
    extends PBLVActivity
{
}
