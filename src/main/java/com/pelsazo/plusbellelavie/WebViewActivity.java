/*
 * Hosts WebViewFragment in the shared app-bar layout with up navigation and the activity title;
 * unlike the player screen, it leaves canRotate unset.
 */
package com.pelsazo.plusbellelavie;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.fragment.WebViewFragment;

@ActivityAnnotations.ActivityAnnotation(contentViewIdentifier = R.layout.appbar_scrolling_activity, toolbarIdentifier = R.id.toolbar, fragmentContainerIdentifier = R.id.fragmentContainer, fragmentClass = WebViewFragment.class, actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp, actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle)
public final class WebViewActivity
    extends PBLVActivity
{
}
