package com.pelsazo.plusbellelavie;

import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.fragment.PlayerFragment;

/**
 * The activity which hosts the player fragment.
 */
@ActivityAnnotations.ActivityAnnotation(fragmentClass = PlayerFragment.class, fragmentContainerIdentifier = R.id.fragmentContainer, contentViewIdentifier = R.layout.framelayout_activity, canRotate = true)
public final class PlayerActivity
    extends PBLVActivity
{
}
