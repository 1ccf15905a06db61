/*
 * Same setup as WebViewActivity, hosting WebViewFragment in the app-bar layout with up navigation
 * and title, but with canRotate set to true so the screen may rotate.
 */
package com.pelsazo.plusbellelavie;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.fragment.WebViewFragment;

@ActivityAnnotations.ActivityAnnotation(contentViewIdentifier = R.layout.appbar_scrolling_activity, toolbarIdentifier = R.id.toolbar, fragmentContainerIdentifier = R.id.fragmentContainer, fragmentClass = WebViewFragment.class, canRotate = true, actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp, actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle)
public final class WebViewPlayerActivity
    extends PBLVActivity
{
}
