/*
 * Wraps the library web view fragment. When the view is created, it turns on the options menu and
 * sets the toolbar title from the "screenTitleExtra" argument, with an empty default. When
 * NEED_TO_BE_FULL_SCREEN_EXTRA is true, it also hides the action bar and paints the status bar
 * black. The host activity must be a PBLVActivity, and the toolbar changes are skipped when it is
 * absent or finishing.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.pelsazo.plusbellelavie.PBLVActivity;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.app.PBLVFragmentAggregate;

@LifeCycle.BusinessObjectsRetrievalAsynchronousPolicy
@ActivityAnnotations.FragmentAnnotation(layoutIdentifier = -1, homeAsBack = true, surviveOnConfigurationChanged = true)
public final class WebViewFragment
    extends com.smartnsoft.webviewfragment.WebViewFragment<PBLVFragmentAggregate>
{

  /**
   * Used as key for the extra value in the {@link android.os.Bundle} to transmit an {@link Boolean} to signify this webview needs to be full screen.
   */
  public static final String NEED_TO_BE_FULL_SCREEN_EXTRA = "needToBeFullScreen";

  @Override
  public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle bundle)
  {
    final View view = super.onCreateView(layoutInflater, container, bundle);
    setHasOptionsMenu(true);
    if (getActivity() != null && !getActivity().isFinishing())
    {
      ((TextView) ((PBLVActivity) getActivity()).getToolbar().findViewById(R.id.title)).setText(getArguments().getString("screenTitleExtra", ""));

      // The flag defaults to false, so the action bar stays visible unless a caller asks for full
      // screen.
      if (getArguments().getBoolean(NEED_TO_BE_FULL_SCREEN_EXTRA, false))
      {
        ((PBLVActivity) getActivity()).getSupportActionBar().hide();
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // status bar color and only lose the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
          getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.black));        }
      }
    }
    return view;
  }
}
