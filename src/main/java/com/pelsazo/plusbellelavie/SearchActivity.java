/*
 * Declares, through its annotation, an activity that places SearchFragment in the
 * fragmentContainer of the shared frame layout, with no code of its own.
 */
package com.pelsazo.plusbellelavie;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.fragment.SearchFragment;

@ActivityAnnotations.ActivityAnnotation(fragmentClass = SearchFragment.class, contentViewIdentifier = R.layout.framelayout_activity, fragmentContainerIdentifier = R.id.fragmentContainer)
public final class SearchActivity
    extends PBLVActivity
{
}
