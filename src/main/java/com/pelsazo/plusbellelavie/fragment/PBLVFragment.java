/*
 * Abstract base of the app's fragments, built on droid4me's SmartFragment with the app's own
 * aggregate; its annotations ask for asynchronous business-object retrieval and for loading and
 * error handling. onCreateView keeps the inflater, lets the aggregate restore its state and
 * inflates the layout named in the subclass's fragment annotation, while onSaveInstanceState
 * writes that aggregate state back. Retrieval starts with the aggregate's exception check, and the
 * display hooks are empty for subclasses to override. Two helpers open a web view activity and
 * format how long a media version stays available.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.ext.app.FragmentAggregate;
import com.smartnsoft.droid4me.ext.app.LoadingAndErrorInterceptor;
import com.smartnsoft.droid4me.support.v4.app.SmartFragment;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.WebViewActivity;
import com.pelsazo.plusbellelavie.WebViewPlayerActivity;
import com.pelsazo.plusbellelavie.app.PBLVFragmentAggregate;
import com.pelsazo.plusbellelavie.bo.Content;

import org.joda.time.Period;
import org.joda.time.PeriodType;

@LifeCycle.BusinessObjectsRetrievalAsynchronousPolicy
@AppPublics.SendLoadingIntentAnnotation
@LoadingAndErrorInterceptor.LoadingAndErrorAnnotation
public abstract class PBLVFragment
    extends SmartFragment<PBLVFragmentAggregate>
    implements FragmentAggregate.OnBackPressedListener
{

  /**
   * Kept from onCreateView so subclasses can inflate further views later.
   */
  protected LayoutInflater layoutInflater;

  // LifeCycle management

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.layoutInflater = layoutInflater;
    // The aggregate reads its own state from the bundle, which Android passes as null on a first
    // creation.
    getAggregate().onRestoreInstanceState(savedInstanceState);
    // attachToRoot is false because the framework adds the returned view to the container itself.
    return layoutInflater.inflate(getAggregate().getFragmentAnnotation().layoutIdentifier(), container, false);
  }

  @Override
  public void onRetrieveBusinessObjects()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    // Delegates to the aggregate, which can throw BusinessObjectUnavailableException; subclasses
    // such as PlayerFragment call super first so this runs before their own loading.
    getAggregate().checkException();
  }

  /**
   * Final and empty, so no subclass can add a display-object retrieval step.
   */
  @Override
  public final void onRetrieveDisplayObjects()
  {
  }

  @Override
  public void onFulfillDisplayObjects()
  {
  }

  @Override
  public void onSynchronizeDisplayObjects()
  {
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    getAggregate().onSaveInstanceState(outState);
  }

  /**
   * Opens the player activity for videos and the plain web view activity otherwise; a title of 0
   * adds no title extra, while the URL and the full-screen flag are always added.
   */
  protected void openWebview(int title, String url, boolean isFullScreen, boolean isVideo)
  {
    final Intent intent = new Intent(getContext(), isVideo ? WebViewPlayerActivity.class : WebViewActivity.class);
    if (title != 0) intent.putExtra("screenTitleExtra", getString(title));
    intent.putExtra("pageUrlExtra", url);
    intent.putExtra(WebViewFragment.NEED_TO_BE_FULL_SCREEN_EXTRA, isFullScreen);
    startActivity(intent);
  }

  public boolean isBusinessObjectNeededForTag() {
    return false;
  }

  /**
   * Returns "" for a null version; otherwise measures from dateValue to the version's end date and
   * formats whole days, capped at 30, or else hours, with full choosing a sentence and false a
   * short form.
   */
  public static final String computeAvailabilityText(final Resources resources,
                                                     final Content.ContentMedia.Media.Version version,
                                                     final long dateValue,
                                                     final boolean full)
  {
    if (version != null)
    {
      final long endDateInMillis = version.getEndDateInMillis();
      // The period holds days, then the hours left over.
      Period period = new Period(dateValue, endDateInMillis, PeriodType.dayTime());
      int days = period.getDays();
      int hours = period.getHours();
      StringBuilder timeBuilder = new StringBuilder();
      // From 1 to 29 days the count is shown as is, e.g. 12 days short gives "12" plus the day
      // acronym; 30 days or more is capped, e.g. 45 days short gives "+30" plus the day acronym.
      // Leftover hours are dropped in both cases.
      if(days > 0){
        if(days<30){
          if(full){
            timeBuilder.append(resources.getString(R.string.articleAvailable, resources.getQuantityString(R.plurals.days, days, days)));
          }else{
            timeBuilder.append(days).append(resources.getString(R.string.acronymDay));
          }
        }else{
          if(full){
            timeBuilder.append(resources.getString(R.string.articleAvailablePlus, resources.getQuantityString(R.plurals.days, 30, 30)));
          }else{
            timeBuilder.append("+")
                .append(String.valueOf(30))
                .append(resources.getString(R.string.acronymDay));
          }
        }
        return timeBuilder.toString();

      }else if(hours > 0){
        // Reached only with 0 days, so less than a day left; e.g. 5 hours gives "5" plus the hour
        // acronym, and full is ignored.
        return timeBuilder.append(hours).append(resources.getString(R.string.acronymHour)).toString();
      }
      // Covers less than one hour left and an end date already passed, where the period is zero or
      // negative: always "1" plus the hour acronym.
      return timeBuilder.append(1).append(resources.getString(R.string.acronymHour)).toString();
    }
    return "";
  }

  /**
   * Returns false so the back press is not consumed here; subclasses override to handle it.
   */
  @Override
  public boolean onBackPressed() {
    return false;
  }
}
