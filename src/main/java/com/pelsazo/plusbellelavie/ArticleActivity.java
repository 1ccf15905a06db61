/*
 * Shows one content item, chosen by the content identifier extra of the launching intent, by
 * hosting either a video player fragment or an article fragment. onRetrieveBusinessObjects loads
 * the content from the services layer and derives the replay, DTR/DTO and origin flags against one
 * current time. onFulfillDisplayObjects then reads those fields to pick the fragment, and
 * replaceFragment passes the identifier, content type and screen title on to it. Layout inflation
 * goes through a cached inflater whose factory lets the activity, then its AppCompat delegate,
 * create each view.
 */
package com.pelsazo.plusbellelavie;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.cache.Values;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.droid4me.ext.app.LoadingAndErrorInterceptor;
import com.smartnsoft.droid4me.support.v4.app.SmartFragment;
import com.pelsazo.plusbellelavie.app.PBLVActivityAggregate;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.fragment.ArticleFragment;
import com.pelsazo.plusbellelavie.fragment.BaseArticleFragment;
import com.pelsazo.plusbellelavie.fragment.BasePlayerFragment;
import com.pelsazo.plusbellelavie.fragment.VideoFragment;
import com.pelsazo.plusbellelavie.ws.PBLVServices;
import com.pelsazo.plusbellelavie.ws.TimeKeeper;

@ActivityAnnotations.ActivityAnnotation(contentViewIdentifier = R.layout.article_activity, fragmentContainerIdentifier = R.id.fragmentContainer, actionBarUpBehavior = ActivityAnnotations.ActionBarBehavior.ShowAsUp, actionBarTitleBehavior = ActivityAnnotations.ActionBarTitleBehavior.UseTitle, toolbarIdentifier = R.id.toolbar)
@LoadingAndErrorInterceptor.LoadingAndErrorAnnotation
@AppPublics.SendLoadingIntentAnnotation
public final class ArticleActivity
    extends PBLVActivity
{

  // INSTANCE ATTRIBUTES

  /**
   * Keeps the identifier of the content requested to be displayed.
   */
  private int contentId;

  /**
   * Stays null when the extra is missing or zero, and then onFulfillDisplayObjects adds no
   * fragment.
   */
  private Content content;

  private boolean hasDTRorDTOVersion;

  /**
   * Both availability flags are computed against the same timestamp taken in
   * onRetrieveBusinessObjects.
   */
  private boolean hasAvailableReplayVersion;

  /**
   * Set only for a content with an available replay or a Dailymotion origin, otherwise null; the
   * video branch of onFulfillDisplayObjects needs it non-empty.
   */
  private String siId;

  private Content.ContentMedia.Media.SiOrigin siOrigin;

  /**
   * Created on the first getLayoutInflater call and reused for every later inflation.
   */
  private LayoutInflater inflater;

  /**
   * {@inheritDoc}
   */
  @Override
  public void onRetrieveBusinessObjects()
      throws LifeCycle.BusinessObjectUnavailableException
  {
    super.onRetrieveBusinessObjects();
    if (getIntent() != null && getIntent().hasExtra(BaseArticleFragment.CONTENT_ID_EXTRA) == true)
    {
      // A zero value, whether sent or the default, is treated as no content.
      contentId = getIntent().getIntExtra(BaseArticleFragment.CONTENT_ID_EXTRA, 0);
      if (contentId != 0)
      {
        try
        {
          this.content = PBLVServices.getInstance().getContent(contentId);
          // A single reading of the clock, so the DTR/DTO and replay checks agree on the instant.
          final long now = TimeKeeper.getInstance().getNowInMillis();
          this.hasDTRorDTOVersion = content.hasDTRorDTOVersion(now);
          this.hasAvailableReplayVersion = this.content.hasReplayVersion(now);
          this.siOrigin = content.getOrigin();
          if (hasAvailableReplayVersion == true || siOrigin == Content.ContentMedia.Media.SiOrigin.Dailymotion)
          {
            this.siId = content.getSiId();
          }
        }
        catch (Values.CacheException exception)
        {
          // Cache failures are rethrown as the life-cycle exception, so the content is reported
          // unavailable instead of being left null.
          throw new LifeCycle.BusinessObjectUnavailableException(exception);
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onFulfillDisplayObjects()
  {
    super.onFulfillDisplayObjects();
    if (this.content != null)
    {
      // Branches are tried in order. A SiVideo replay with a non-empty siId gets the video player,
      // a Dailymotion origin gets the article screen, and any non-video content or video with a
      // DTR/DTO version also gets the article screen. A video with none of these, e.g. SiVideo
      // origin, no replay and no DTR/DTO version, gets no fragment.
      if (hasAvailableReplayVersion == true && TextUtils.isEmpty(siId) == false && siOrigin == Content.ContentMedia.Media.SiOrigin.SiVideo)
      {
        replaceFragment(VideoFragment.class);
      }
      else if (this.siOrigin != null && content.getOrigin() == Content.ContentMedia.Media.SiOrigin.Dailymotion)
      {
        replaceFragment(ArticleFragment.class);
      }
      else if (this.content.contentClass != Content.ContentClass.video || hasDTRorDTOVersion == true)
      {
        replaceFragment(ArticleFragment.class);
      }
    }
  }

  @Override
  public LayoutInflater getLayoutInflater()
  {
    if (inflater == null)
    {
      // The inflater is cloned into this activity, so the factory is set on a separate copy rather
      // than on the one returned by the superclass.
      final LayoutInflater inflater = super.getLayoutInflater().cloneInContext(this);
      // A LayoutInflater accepts a factory only once, so an existing one is kept.
      if (inflater.getFactory() == null)
      {
        LayoutInflaterCompat.setFactory(inflater, new InflaterCustom(this, getAggregate()));
      }
      this.inflater = inflater;
    }
    return inflater;
  }

  @Override
  public void setContentView(int layoutResID)
  {
    // Inflates through the customized inflater so every view of the layout passes through
    // InflaterCustom; with no parent, the root's XML layout parameters are not applied.
    setContentView(getLayoutInflater().inflate(layoutResID, null, false));
  }

  /**
   * Needs the content to be loaded, since it reads the content's type and class; it is only called
   * after the null check in onFulfillDisplayObjects.
   */
  private void replaceFragment(Class<? extends SmartFragment<?>> fragmentClass)
  {
    final Bundle extras = new Bundle();
    extras.putInt(BaseArticleFragment.CONTENT_ID_EXTRA, contentId);
    extras.putSerializable(BasePlayerFragment.BASEPLAYER_FRAGMENT_CONTENT_TYPE_EXTRA, this.content.contentType);
    // Article contents get the news title, every other content class gets the videos title.
    extras.putInt(BaseArticleFragment.SCREEN_TITLE_EXTRA, content.contentClass == Content.ContentClass.article ? R.string.news : R.string.videos);
    getAggregate().replaceFragment(fragmentClass, null, extras);
  }

  @Override
  public void onBackPressed()
  {
    // Set before super.onBackPressed finishes the activity, so a caller that started it for a
    // result receives 5000.
    setResult(5000);
    super.onBackPressed();
  }

  /**
   * Customizes the view creation requested by the {@link LayoutInflater}: the activity creates the view first, and its AppCompat delegate is used
   * when the activity does not create it.
   */
  private final static class InflaterCustom
      implements LayoutInflaterFactory
  {

    private final AppCompatActivity appCompatActivity;

    private final PBLVActivityAggregate aggregate;

    /**
     * @param appCompatActivity
     *          the activity which creates the views
     * @param aggregate
     *          the activity aggregate
     */
    public InflaterCustom(AppCompatActivity appCompatActivity, PBLVActivityAggregate aggregate)
    {
      this.appCompatActivity = appCompatActivity;
      this.aggregate = aggregate;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
    {
      // The activity's own onCreateView gets the first chance. When it returns null, the AppCompat
      // delegate creates the view, so AppCompat can put in its compat widgets.
      final View createdView = appCompatActivity.onCreateView(name, context, attrs);
      if (createdView == null)
      {
        return appCompatActivity.getDelegate().createView(parent, name, context, attrs);
      }
      return createdView;
    }
  }
}
