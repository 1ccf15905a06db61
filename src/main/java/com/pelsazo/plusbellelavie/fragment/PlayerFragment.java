/*
 * Full-screen video player fragment: retrieval reads a video id and a slug from the fragment
 * arguments, and filling the display hands the id to the player inherited from BasePlayerFragment.
 * The annotation names its layout and asks that it survive configuration changes. Back finishes
 * the hosting activity.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.player.PBLVPlayer;

import fr.telrobex.player.core.init.FtvVideo;

@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = R.layout.player_fragment, surviveOnConfigurationChanged = true)
public final class PlayerFragment extends BasePlayerFragment
{

  public static final String SI_ID_EXTRA = "siIdExtra";

  public static final String SLUG_EXTRA = "slugExtra";

  private String siId;

  private String slug;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final View view = super.onCreateView(inflater, container, savedInstanceState);
    // The player is put in full screen right after creation and its full-screen toggle is hidden,
    // so it cannot be switched out of that mode.
    player.setFullScreen(true);
    player.hideFullscreenButton();
    return view;
  }

  @Override
  public void onRetrieveBusinessObjects()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    // super runs first so the base check happens before the arguments are read; a missing argument
    // bundle becomes an unavailable-object error.
    super.onRetrieveBusinessObjects();
    if (getArguments() == null)
    {
      throw new LifeCycle.BusinessObjectUnavailableException("The video id is missing");
    }
    // A key absent from the bundle leaves the field null; neither value is checked.
    siId = getArguments().getString(SI_ID_EXTRA);
    slug = getArguments().getString(SLUG_EXTRA);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    super.onFulfillDisplayObjects();
    // Uses siId read during retrieval, which has to run before this step.
    player.setVideo(FtvVideo.createFromId(siId));
  }

  @Override
  public String getContentSlug()
  {
    return slug;
  }

  @Override
  public PBLVPlayer.PlayerMode getPlayerMode()
  {
    // Fixed mode for this screen, passed to the player through the inherited code.
    return PBLVPlayer.PlayerMode.punchline;
  }

  /**
   * Consumes the back press and finishes the whole hosting activity instead of popping the
   * fragment.
   */
  @Override
  public boolean onBackPressed() {
    getActivity().finish();
    return true;
  }
}
