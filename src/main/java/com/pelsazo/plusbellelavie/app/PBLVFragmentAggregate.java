/*
 * Per-fragment helper created by PBLVInterceptor. It resolves the application through whichever
 * fragment kind it wraps, and when the fragment is created it warns about spoilers and sets the
 * toolbar title. It holds a loading/error/retry aggregate, an exception keeper and a
 * business-objects container for that fragment. The keeper methods let a fragment remember a
 * business-object failure, show it, check it through checkException and clear it; the two state
 * methods save and restore the container with instance state.
 */
package com.pelsazo.plusbellelavie.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.ConnectivityListener;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.ext.app.ActivityInterceptor;
import com.smartnsoft.droid4me.ext.app.FragmentAggregate;
import com.smartnsoft.droid4me.ext.app.LoadingAndErrorInterceptor;
import com.smartnsoft.droid4me.support.v7.app.SmartAppCompatActivity;
import com.pelsazo.plusbellelavie.PBLVActivity;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.widget.SpoilerAlertDialog;

public final class PBLVFragmentAggregate
    extends FragmentAggregate<PBLVApplication, SmartAppCompatActivity<PBLVActivityAggregate>>
    implements LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregateProvider
{

  /**
   * One instance each per fragment, created with the aggregate and returned by the provider
   * getters.
   */
  private final LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate loadingErrorAndRetryAggregate = new LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate();

  private final LoadingAndErrorInterceptor.BusinessObjectsUnavailableExceptionKeeper businessObjectsUnavailableExceptionKeeper = new LoadingAndErrorInterceptor.BusinessObjectsUnavailableExceptionKeeper();

  private final ActivityInterceptor.BusinessObjectsContainer businessObjectsContainer = new ActivityInterceptor.BusinessObjectsContainer();

  public PBLVFragmentAggregate(Object smartInterface, ActivityAnnotations.FragmentAnnotation annotation)
  {
    super(smartInterface, annotation);
  }

  @SuppressLint("NewApi")
  @Override
  public PBLVApplication getApplication()
  {
    // When fragment is null, supportFragment is used, so it must then be set and attached to an
    // activity.
    if (fragment != null)
    {
      return (PBLVApplication) fragment.getActivity().getApplication();
    }
    else
    {
      // We are in a support library fragment
      return (PBLVApplication) supportFragment.getActivity().getApplication();
    }
  }

  @Override
  public LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregate getLoadingErrorAndRetryAggregate()
  {
    return loadingErrorAndRetryAggregate;
  }

  @Override
  public LoadingAndErrorInterceptor.BusinessObjectsUnavailableExceptionKeeper getBusinessUnavailableExceptionKeeper()
  {
    return businessObjectsUnavailableExceptionKeeper;
  }

  @Override
  protected Object getActionBar(Activity activity)
  {
    return ((SmartAppCompatActivity<?>) activity).getSupportActionBar();
  }

  @Override
  protected void onCreateDone(Activity activity)
  {
    // A fragment marked for spoilers warns the user when it opens, until the user has chosen not to be warned again
    if (supportFragment != null && supportFragment.getClass().isAnnotationPresent(PBLVActivity.SpoilerAnnotation.class) && SpoilerPreferences.isSpoilerAlertDisplayable(activity))
    {
      final SpoilerAlertDialog spoilerAlertDialog = new SpoilerAlertDialog(activity);
      spoilerAlertDialog.setOnSpoilerUserChoice(new SpoilerAlertDialog.OnSpoilerUserChoice()
      {
        @Override
        public void onDismiss()
        {
          SpoilerPreferences.doNotDisplaySpoilerAlert(activity);
        }
      });
      spoilerAlertDialog.showDialog();
    }
    // The spoiler check above runs for every host; only a PBLVActivity gets the title logic, and
    // for it the superclass method is not called at all.
    if (!(activity instanceof PBLVActivity))
    {
      super.onCreateDone(activity);
      return;
    }
    PBLVActivity toolbarActivity = ((PBLVActivity) activity);
    // Needs a toolbar and a fragment annotation; a title id of 0 or less is treated as unset and
    // leaves the title alone.
    if (toolbarActivity.getToolbar() != null && getFragmentAnnotation() != null)
    {
      int titleIdentifier = getFragmentAnnotation().fragmentTitleIdentifier();
      if (titleIdentifier > 0)
      {
        updateTitle(toolbarActivity, activity.getString(titleIdentifier));
      }
    }
  }

  public void updateTitle(PBLVActivity toolbarActivity, String title)
  {
    // The toolbar must contain a TextView with id title; the text goes there rather than through
    // the action bar title.
    TextView toolbarTitle = (TextView) toolbarActivity.getToolbar().findViewById(R.id.title);
    toolbarTitle.setText(title);
  }

  public PBLVAnalyticsSender getAnalyticsSender()
  {
    return getApplication().getAnalyticsSender();
  }

  public ConnectivityListener getConnectivityListener()
  {
    return getApplication().getConnectivityListener();
  }

  /**
   * Stores the failure in the keeper shared with the loading and error interceptor;
   * forgetException stores null to clear it.
   */
  public void rememberBusinessObjectUnavailableException(LifeCycle.BusinessObjectUnavailableException exception)
  {
    businessObjectsUnavailableExceptionKeeper.setException(exception);
  }

  public void forgetException()
  {
    businessObjectsUnavailableExceptionKeeper.setException(null);
  }

  public void showBusinessObjectUnavailableException(Activity activity, Smartable<?> smart, LifeCycle.BusinessObjectUnavailableException exception)
  {
    // Remembers the failure before showing it, so the keeper holds it for a later checkException.
    rememberBusinessObjectUnavailableException(exception);
    loadingErrorAndRetryAggregate.showBusinessObjectUnavailableException(activity, smart, exception);
  }

  public void checkException() throws LifeCycle.BusinessObjectUnavailableException
  {
    businessObjectsUnavailableExceptionKeeper.checkException();
  }

  public void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // Both state methods only delegate to the container, so a fragment must call them from its own
    // save and restore callbacks for the container to take part.
    businessObjectsContainer.onRestoreInstanceState(savedInstanceState);
  }

  public void onSaveInstanceState(Bundle outState)
  {
    businessObjectsContainer.onSaveInstanceState(outState);
  }

}
