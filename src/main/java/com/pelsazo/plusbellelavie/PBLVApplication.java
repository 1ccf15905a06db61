/*
 * Configures the application at startup and supplies the hooks the framework asks for.
 * onCreateCustom captures the device constants and sets up three database-backed persistence
 * instances and the bitmap downloader. It then applies the push opt-in preference and starts
 * rating and attribution tracking; the static state it sets is read later through
 * CACHE_IMAGE_INSTRUCTIONS and getApplicationConstants. Until the splash screen has initialized,
 * the redirector sends launches to it, and the interceptor passes each lifecycle event to four
 * listeners in a fixed order. The exception handler shows missing-data, client-error and guarded
 * failures on the screen concerned, absorbs some causes silently and records the time of crashes
 * that are not user related.
 */
package com.pelsazo.plusbellelavie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.ActivityController;
import com.smartnsoft.droid4me.app.ConnectivityListener;
import com.smartnsoft.droid4me.app.ExceptionHandlers;
import com.smartnsoft.droid4me.app.SmartApplication;
import com.smartnsoft.droid4me.app.SmartCommands;
import com.smartnsoft.droid4me.app.SmartSplashScreenActivity;
import com.smartnsoft.droid4me.app.Smartable;
import com.smartnsoft.droid4me.app.Smarted;
import com.smartnsoft.droid4me.bo.Business;
import com.smartnsoft.droid4me.cache.DbPersistence;
import com.smartnsoft.droid4me.cache.Persistence;
import com.smartnsoft.droid4me.download.BasisDownloadInstructions;
import com.smartnsoft.droid4me.download.BitmapDownloader;
import com.smartnsoft.droid4me.download.DownloadInstructions;
import com.smartnsoft.droid4me.ext.app.LoadingAndErrorInterceptor;
import com.smartnsoft.droid4me.ws.WebServiceClient;
import com.squareup.leakcanary.LeakCanary;
import com.pelsazo.plusbellelavie.app.PBLVActivityAggregate;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender;
import com.pelsazo.plusbellelavie.app.PBLVConnectivityListener;
import com.pelsazo.plusbellelavie.app.PBLVFragmentAggregate;
import com.pelsazo.plusbellelavie.app.PBLVInterceptor;
import com.pelsazo.plusbellelavie.fragment.RatingManager;
import com.pelsazo.plusbellelavie.fragment.SettingsFragment;
import com.pelsazo.plusbellelavie.ws.TimeKeeper;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

public final class PBLVApplication
    extends SmartApplication
{

  /**
   * Stores some constants which help depending on the capability of the current terminal.
   */
  public final static class ApplicationConstants
  {

    /**
     * Indicates whether this application runs on a smartphone or not.
     */
    public final boolean isSmartphone;

    /**
     * Indicates whether this application runs on a phablet or not.
     */
    public final boolean isPhablet;

    /**
     * Indicates whether this application runs on a tablet or not.
     */
    public final boolean isTablet;

    /**
     * Indicates whether the device can be allowed landscape or portrait rotation.
     */
    public final boolean canRotate;

    /**
     * Indicates, provided that the device can be rotatable, whether the device is currently used in landscape mode.
     */
    public final boolean isLandscape;

    /**
     * Each flag is read from a boolean resource, so its value comes from whichever resource
     * qualifiers match the device configuration at construction time. The only instance is built
     * in onCreateCustom, and the fields are final, so isLandscape reflects the orientation at
     * application start and is not updated afterwards.
     */
    private ApplicationConstants(Resources resources)
    {
      isSmartphone = resources.getBoolean(R.bool.isSmartphone);
      isPhablet = resources.getBoolean(R.bool.isPhablet);
      isTablet = resources.getBoolean(R.bool.isTablet);
      canRotate = resources.getBoolean(R.bool.canRotate);
      isLandscape = resources.getBoolean(R.bool.isLandscape);
    }

  }

  /**
   * Image download instructions backed by the IMAGES_PERSISTENCE_INSTANCE cache. Both bind
   * callbacks cast the async view to ImageView without checking, so only ImageViews may be passed.
   */
  public final static class CacheInstructions
      extends DownloadInstructions.AbstractInstructions
  {

    /**
     * One generator per instructions instance; CACHE_IMAGE_INSTRUCTIONS is the single instance
     * created here, so every placeholder draws its color from the same sequence.
     */
    private final Random backgroundRandom = new Random();

    /**
     * Builds the loading placeholder as a bitmap the size of the place_holder drawable, filled
     * with a random color from placeHolderBackground, with the drawable painted on top. For
     * example, with 4 entries nextInt(4) picks index 0 to 3, and an entry that holds no resource
     * id falls back to placeHolder1. The array must not be empty, because Random.nextInt throws
     * for a bound of zero. A new bitmap is decoded and created on every call.
     */
    @Override
    public Bitmap hasTemporaryBitmap(View asyncView, String url, Object cookie)
    {
      // We try to display a nice background to the image while loading them
      // We separate the image dimension and the background color
      final Context context = asyncView.getContext();

      final TypedArray placeHolderBackgrounds = context.getResources().obtainTypedArray(R.array.placeHolderBackground);

      // We retrieve the right background
      int backgroundColorResourceId = placeHolderBackgrounds.getResourceId(backgroundRandom.nextInt(placeHolderBackgrounds.length()), R.color.placeHolder1);
      // The TypedArray is recycled as soon as the one id it is needed for has been read.
      placeHolderBackgrounds.recycle();

      // We create the image place holder
      final Bitmap placeHolderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.place_holder);
      // Same width, height and config as the source, so drawing it at 0,0 covers the bitmap
      // exactly with no scaling.
      final Bitmap bitmap = Bitmap.createBitmap(placeHolderBitmap.getWidth(), placeHolderBitmap.getHeight(), placeHolderBitmap.getConfig());
      bitmap.eraseColor(ResourcesCompat.getColor(context.getResources(), backgroundColorResourceId, null));

      final Canvas canvas = new Canvas(bitmap);
      canvas.drawBitmap(placeHolderBitmap, 0, 0, null);
      // We clean the place holder
      placeHolderBitmap.recycle();
      return bitmap;
    }

    @Override
    public void onBindTemporaryBitmap(View asyncView, Bitmap temporaryBitmap, String url, Object cookie)
    {
      ((ImageView) asyncView).setImageBitmap(temporaryBitmap);
    }

    @Override
    public boolean onBindBitmap(boolean isImmediate, View asyncView, Bitmap realBitmap, String url, Object cookie)
    {
      ((ImageView) asyncView).setImageBitmap(realBitmap);
      return true;
    }

    /**
     * Serves a previously stored image from the images persistence instance, looked up by the
     * fingerprint. It returns null when nothing is stored under that fingerprint.
     */
    @Override
    public InputStream getInputStream(String url, Object cookie, String inputStreamFingerprint, BasisDownloadInstructions.InputStreamDownloadInstructor inputStreamDownloadInstructor) throws IOException
    {
      final Business.InputAtom inputAtom = Persistence.getInstance(IMAGES_PERSISTENCE_INSTANCE).extractInputStream(inputStreamFingerprint);
      return inputAtom == null ? null : inputAtom.inputStream;
    }

    /**
     * Stores each downloaded stream under its fingerprint, stamped with the current date. It then
     * returns the stream held by the atom that persistence gives back, not the original one, or
     * null when persistence returns no atom.
     */
    @Override
    public InputStream onInputStreamDownloaded(String url, Object cookie, String inputStreamFingerprint, InputStream inputStream)
    {
      final Business.InputAtom inputAtom = Persistence.getInstance(IMAGES_PERSISTENCE_INSTANCE).flushInputStream(inputStreamFingerprint, new Business.InputAtom(new Date(), inputStream));
      return inputAtom == null ? null : inputAtom.inputStream;
    }

    /**
     * Decodes without density scaling and prefers RGB_565, which uses 2 bytes per pixel and has no
     * alpha. For example, a 1000×500 image takes 1,000,000 bytes instead of the 2,000,000 that
     * ARGB_8888 would need.
     */
    @Override
    protected Bitmap convertInputStreamToBitmap(InputStream inputStream, String url, Object cookie, String inputStreamFingerprint)
    {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = false;
      options.inDither = false;
      // We enforce specific parameters for the bitmap decoding
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inDither = true;
      options.inDensity = 0;
      return BitmapFactory.decodeStream(inputStream, null, options);
    }

  }

  public enum Wrappers
  {
    CommunityHeader,

    CommunityBlock,

    CommunitySpecialGameBlock,

    SmallNews,

    HeaderVideo,

    OnTopVideos,

    ListVideo,

    SmallVideo,

    ArticleDetail,

    Button,

    LoadMore,

    ListPunchline,

    PunchlineDetail,

    EmptyWrapper,

    NetworkMissingWrapper,

    HeaderArticle
  }

  /**
   * The analytics sender.
   */
  private PBLVAnalyticsSender analyticsSender;

  /**
   * Each persistence index selects the matching entry of the arrays set in onCreateCustom. Index 0
   * gives table data and index 1 gives table images, both in cache.db under the cache directory.
   * Index 2 gives table user in user.db under the files directory.
   */
  public final static int DATA_PERSISTENCE_INSTANCE = 0;

  /**
   * Defines the used persistence identifier.
   */
  public final static int IMAGES_PERSISTENCE_INSTANCE = 1;

  /**
   * Associates to the cache of user's information.
   */
  public final static int USER_PERSISTENCE_INSTANCE = 2;

  /**
   * The shared instructions used for every image download that goes through the images cache.
   */
  public final static DownloadInstructions.Instructions CACHE_IMAGE_INSTRUCTIONS = new CacheInstructions();

  private final static String USER_DATA_FILE_NAME = "user.db";

  /**
   * Assigned once in onCreateCustom; it stays null in the LeakCanary analyzer process, where
   * onCreateCustom returns before reaching that assignment.
   */
  private static ApplicationConstants applicationConstants;

  /**
   * Created in onCreateCustom and read by the interceptor from getInterceptor on every lifecycle
   * event.
   */
  private ConnectivityListener connectivityListener;

  /**
   * @return a set of constants which help depending on the capability of the running device
   */
  public static ApplicationConstants getApplicationConstants()
  {
    return applicationConstants;
  }

  /**
   * The order of steps matters here. The device constants are built before the base class setup
   * runs. All persistence and downloader statics are assigned before the rating manager is first
   * touched at the end.
   */
  @Override
  public void onCreateCustom()
  {

    // In the LeakCanary heap-analysis process nothing below runs, so getApplicationConstants,
    // getConnectivityListener and getAnalyticsSender all return null there.
    if (LeakCanary.isInAnalyzerProcess(this))
    {
      return;
    }
    // We defer the application constants construction
    PBLVApplication.applicationConstants = new ApplicationConstants(getResources());

    super.onCreateCustom();
    logDeviceInformation();

    connectivityListener = new PBLVConnectivityListener(getApplicationContext());

    // We set the analytics manager
    this.analyticsSender = new PBLVAnalyticsSender(this);
    // Analytics events are sent only when the build configuration enables them.
    this.analyticsSender.isEnabled = BuildConfig.IS_ANALYTICS_ENABLED;

    // //////////////////////////////////
    // INITIALIZES THE CACHE

    // We define under which directory the instances will be persisted
    final String cacheDataDirectoryPath = getExternalCacheDir() != null ? getExternalCacheDir().getAbsolutePath() : getCacheDir().getAbsolutePath();
    // One directory per persistence index. Data and images share the external cache directory,
    // falling back to the internal one when getExternalCacheDir returns null. User data goes to
    // the external files directory with the same fallback, which keeps it outside the cache area
    // the system may clear.
    Persistence.CACHE_DIRECTORY_PATHS = new String[]{cacheDataDirectoryPath, cacheDataDirectoryPath, getExternalFilesDir(null) != null ? getExternalFilesDir(null).getAbsolutePath() : getFilesDir().getAbsolutePath()};
    // Data and images share the file cache.db and are kept apart by table. These three arrays and
    // INSTANCES_COUNT must all keep the same length, 3.
    DbPersistence.FILE_NAMES = new String[]{"cache.db", "cache.db", USER_DATA_FILE_NAME};
    DbPersistence.TABLE_NAMES = new String[]{"data", "images", "user"};
    // We ask for the retained instances count to be 3
    Persistence.INSTANCES_COUNT = 3;
    // We choose to use a SQL Database based cache mechanism (good performances)
    Persistence.IMPLEMENTATION_FQN = DbPersistence.class.getName();

    // //////////////////////////////////
    // INITIALIZES THE IMAGES DOWNLOADERS

    // Indicates that we do no want any logging for the images' cache
    BitmapDownloader.IS_DEBUG_TRACE = false;
    // Indicates that we do no want any memory dump
    BitmapDownloader.IS_DUMP_TRACE = false;
    // We ask for the retained caches count to drop to 1
    BitmapDownloader.INSTANCES_COUNT = 1;
    // Defines the high water mark to be 3MB
    BitmapDownloader.HIGH_LEVEL_MEMORY_WATER_MARK_IN_BYTES = new long[]{3 * (long) 1024 * 1024};
    // Defines the low level water mark to be 1MB
    BitmapDownloader.LOW_LEVEL_MEMORY_WATER_MARK_IN_BYTES = new long[]{1 * (long) 1024 * 1024};
    // We set the thread pool size
    BitmapDownloader.setPreThreadPoolSize(4);
    // With INSTANCES_COUNT set to 1, each water-mark array above holds one value: 3 × 1024 × 1024
    // = 3,145,728 bytes for the high mark and 1,048,576 bytes for the low one. Both thread pools
    // get 4 threads.
    BitmapDownloader.setDownloadThreadPoolSize(4);

    // One preference value drives push, user notifications and in-app messaging together. It
    // defaults to true when it has never been saved.
    UAirship.shared().getPushManager().setPushEnabled(this.getPreferences().getBoolean(SettingsFragment.OPT_IN_PREFERENCES_KEY, true));
    UAirship.shared().getPushManager().setUserNotificationsEnabled(this.getPreferences().getBoolean(SettingsFragment.OPT_IN_PREFERENCES_KEY, true));
    UAirship.shared().getInAppMessagingManager().setEnabled(this.getPreferences().getBoolean(SettingsFragment.OPT_IN_PREFERENCES_KEY, true));

    // Notifications are built with the app's small notification icon and the darkishPink color.
    DefaultNotificationFactory factory = new DefaultNotificationFactory(getApplicationContext());
    factory.setSmallIconId(R.drawable.ic_notification);
    factory.setColor(ContextCompat.getColor(getApplicationContext(), R.color.darkishPink));
    UAirship.shared().getPushManager().setNotificationFactory(factory);

    if (PBLVApplication.log.isDebugEnabled())
    {
      log.debug("urban airship channel id : " + UAirship.shared().getPushManager().getChannelId());
    }

    // Written only when the key is absent, as on a first launch with empty preferences. Later
    // starts keep the stored value. The timestamp comes from TimeKeeper rather than the system
    // clock.
    if (!this.getPreferences().contains(MainActivity.LAST_USER_APP_OPENING_TIMESTAMP))
    {
      this.getPreferences().edit().putLong(MainActivity.LAST_USER_APP_OPENING_TIMESTAMP, TimeKeeper.getInstance().getNow().getTime())
          .apply();
    }

    // We initialize the rating manager instance
    RatingManager.getInstance(this.getApplicationContext()).updateUserActivity();

    // We configure the Adjust SDK
    AdjustConfig config = new AdjustConfig(this, BuildConfig.ADJUST_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
    // Adjust runs in the production environment with its own logging suppressed; the token comes
    // from the build configuration.
    config.setLogLevel(LogLevel.SUPRESS);

    Adjust.onCreate(config);

  }

  /**
   * Builds the framework's user-facing messages from string resources, and the arguments must
   * follow the I18N constructor's order. Each call creates a new instance, including the call made
   * by getExceptionHandler.
   */
  @Override
  protected I18N getI18N()
  {
    return new I18N(getText(R.string.problem), getText(R.string.unavailableItem), getText(R.string.unavailableService), getText(R.string.connectivityProblem),
        getText(R.string.connectivityProblemRetry), getText(R.string.unhandledProblem), getString(R.string.applicationName), getText(R.string.dialogButton_unhandledProblem),
        getString(R.string.progressDialogMessage_unhandledProblem));
  }

  @Override
  protected ActivityController.Redirector getActivityRedirector()
  {
    return new ActivityController.Redirector()
    {

      // Until the splash screen reports itself initialized, every activity other than the splash
      // itself and DeeplinkDispatcherActivity is sent to the splash. For example, a cold start on
      // MainActivity returns an intent to PBLVSplashscreenActivity, while the splash itself gets
      // null and opens normally. Once the splash is initialized, every activity gets null.
      public Intent getRedirection(Activity activity)
      {
        if (PBLVApplication.log.isDebugEnabled())
        {
          PBLVApplication.log.debug("Launching the activity '" + activity + "'");
        }
        if (SmartSplashScreenActivity.isInitialized(PBLVSplashscreenActivity.class) == null && !(activity instanceof DeeplinkDispatcherActivity))
        {
          if (PBLVApplication.log.isDebugEnabled())
          {
            PBLVApplication.log.debug("The splashscreen is not initialized");
          }
          if (activity instanceof PBLVSplashscreenActivity)
          {
            if (PBLVApplication.log.isDebugEnabled())
            {
              PBLVApplication.log.debug("no redirection because we are launching the splashscreen");
            }
            return null;
          }
          if (PBLVApplication.log.isDebugEnabled())
          {
            PBLVApplication.log.debug("Redirecting to the splashscreen");
          }
          return new Intent(activity, PBLVSplashscreenActivity.class);
        }
        else
        {
          if (PBLVApplication.log.isDebugEnabled())
          {
            PBLVApplication.log.debug("no redirection");
          }
          return null;
        }
      }

    };
  }

  @Override
  protected ActivityController.Interceptor getInterceptor()
  {
    // Each event is forwarded in a fixed order: the app interceptor, the loading-and-error
    // interceptor, the connectivity listener, then the analytics sender.
    final ActivityController.Interceptor applicationInterceptor = new PBLVInterceptor();
    final LoadingAndErrorInterceptor loadingAndErrorInterceptor = new LoadingAndErrorInterceptor()
    {

      @Override
      protected LoadingAndErrorInterceptor.ErrorAndRetryManagerProvider getErrorAndRetryAttributesProvider()
      {
        // Views are found by fixed ids: loadingErrorAndRetry in the item view, loading and
        // errorAndRetry inside it, and progressBar and text inside the loading view. Any layout
        // that relies on this interceptor needs those ids.
        return new LoadingAndErrorInterceptor.ErrorAndRetryManagerProvider()
        {

          @Override
          public LoadingAndErrorInterceptor.ErrorAndRetryManager getErrorAndRetryManager(View errorAndRetryView)
          {
            // Each error view gets its own retry manager.
            return new PBLVActivityAggregate.PBLVErrorAndRetryManager(errorAndRetryView);
          }

          @Override
          public View getLoadingAndRetryView(View itemView)
          {
            return itemView.findViewById(R.id.loadingErrorAndRetry);
          }

          @Override
          public View getLoadingView(View loadingAndErrorAndRetry)
          {
            return loadingAndErrorAndRetry.findViewById(R.id.loading);
          }

          @Override
          public View getProgressBar(View loadingView)
          {
            return loadingView.findViewById(R.id.progressBar);
          }

          @Override
          public TextView getTextView(View loadingView)
          {
            return (TextView) loadingView.findViewById(R.id.text);
          }

          @Override
          public View getErrorAndRetryView(View loadingAndErrorAndRetry)
          {
            return loadingAndErrorAndRetry.findViewById(R.id.errorAndRetry);
          }

          @Override
          public CharSequence getErrorText(Context context)
          {
            // The same unavailableItem text is shown whatever the cause of the error.
            return context.getString(R.string.unavailableItem);
          }

          @Override
          public CharSequence getLoadingText(Context context)
          {
            return context.getString(R.string.loading);
          }

        };
      }

    };
    return new ActivityController.Interceptor()
    {

      // The connectivity and analytics fields are read on each event rather than captured here, so
      // onCreateCustom must have set them before the first event arrives.
      public void onLifeCycleEvent(Activity activity, Object instance, ActivityController.Interceptor.InterceptorEvent event)
      {
        applicationInterceptor.onLifeCycleEvent(activity, instance, event);
        loadingAndErrorInterceptor.onLifeCycleEvent(activity, instance, event);
        connectivityListener.onLifeCycleEvent(activity, instance, event);
        analyticsSender.onLifeCycleEvent(activity, instance, event);
      }

    };
  }

  @Override
  protected ActivityController.ExceptionHandler getExceptionHandler()
  {
    // Uses the shared I18N texts and the default issue analyzer. Each override below tries a
    // targeted handling first and returns true when it has dealt with the problem; otherwise it
    // defers to the default handler.
    return new ExceptionHandlers.DefaultExceptionHandler(getI18N(), new ActivityController.IssueAnalyzer.DefaultIssueAnalyzer(getApplicationContext()))
    {

      @Override
      public boolean onActivityExceptionFallback(Activity activity, Object instance, Throwable throwable)
      {
        // Passes true, so the override below records no crash date for activity fallbacks.
        reportIssueIfNecessary(true, throwable);
        return super.onActivityExceptionFallback(activity, instance, throwable);
      }

      // Replaces the inherited reporting entirely, since super is never called.
      @Override
      public void reportIssueIfNecessary(boolean isUserRelated, Throwable throwable)
      {
        // Only issues not related to the user are recorded, as a timestamp under
        // LAST_CRASH_DATE_IN_MILLISECONDS_PREFERENCE_KEY. User-related issues do nothing here.
        if (!isUserRelated)
        {
          // We remember the date of a crash which is not related to the user
          getPreferences().edit().putLong(RatingManager.LAST_CRASH_DATE_IN_MILLISECONDS_PREFERENCE_KEY, System.currentTimeMillis()).apply();
          return;
        }
      }

      @Override
      protected boolean onBusinessObjectAvailableExceptionFallback(Activity activity, Object instance, LifeCycle.BusinessObjectUnavailableException exception)
      {
        // When a Smartable instance fails inside a PBLVActivity, the error is shown in that
        // screen. If the activity is a reporter, the activity reports it; otherwise, when the
        // fragment has a PBLV aggregate, that aggregate shows it on the activity's handler. True
        // is returned even when neither branch applies. Otherwise a 4xx cause is looked up on the
        // instance, or on the activity when there is no instance. Anything else goes to the
        // default fallback.
        if (instance instanceof Smartable && activity instanceof PBLVActivity)
        {
          // Unchecked casts that rely on the generic aggregate types of the activity and the
          // instance.
          final Smartable<PBLVActivityAggregate> smartActivity = (Smartable<PBLVActivityAggregate>) activity;
          final Smartable<PBLVFragmentAggregate> smartFragment = (Smartable<PBLVFragmentAggregate>) instance;
          if (smartActivity instanceof LoadingAndErrorInterceptor.BusinessObjectUnavailableReporter)
          {
            final LoadingAndErrorInterceptor.BusinessObjectUnavailableReporter reporter = (LoadingAndErrorInterceptor.BusinessObjectUnavailableReporter) smartActivity;
            reporter.reportBusinessObjectUnavailableException(smartFragment, exception);
          }
          else if (smartFragment.getAggregate() instanceof PBLVFragmentAggregate)
          {
            // Posted to the activity handler, so the display runs on that handler's thread after
            // this call has returned.
            smartActivity.getHandler().post(new Runnable()
            {
              @Override
              public void run()
              {
                smartFragment.getAggregate().showBusinessObjectUnavailableException(activity, smartFragment, exception);
              }
            });
          }
          return true;
        }
        else
        {
          // We check if it is a client error (4xx)
          if (checkNotFoundException(instance == null ? activity : instance, exception))
          {
            return true;
          }
          // Flagged as user related, so nothing is recorded before the default fallback runs.
          reportIssueIfNecessary(true, exception);
        }
        return super.onBusinessObjectAvailableExceptionFallback(activity, instance, exception);
      }

      @Override
      protected boolean handleConnectivityProblemInCause(Activity activity, Object instance, Throwable throwable, ConnectivityUIExperience connectivityUIExperience)
      {
        // A BusinessObjectUnavailableException anywhere in the cause chain takes the missing-data
        // path above instead of the generic connectivity handling.
        final Throwable cause = ActivityController.IssueAnalyzer.searchForCause(throwable, LifeCycle.BusinessObjectUnavailableException.class);
        if (cause != null)
        {
          return onBusinessObjectAvailableExceptionFallback(activity, instance, (LifeCycle.BusinessObjectUnavailableException) cause);
        }
        else
        {
          return super.handleConnectivityProblemInCause(activity, instance, throwable, connectivityUIExperience);
        }
      }

      @Override
      protected boolean onContextExceptionFallback(boolean isUserRelated, Context context, Throwable throwable)
      {
        // Failures that are not user related reach the override above with false and store the
        // current time under RatingManager's crash-date key.
        reportIssueIfNecessary(isUserRelated, throwable);
        return super.onContextExceptionFallback(isUserRelated, context, throwable);
      }

      @Override
      protected boolean onExceptionFallback(boolean isUserRelated, Throwable throwable)
      {
        reportIssueIfNecessary(isUserRelated, throwable);
        return super.onExceptionFallback(isUserRelated, throwable);
      }

      @Override
      protected boolean handleOtherCauses(final Activity activity, Object instance, Throwable throwable)
      {
        // An IllegalStateException anywhere in the cause chain of a non-null instance counts as
        // handled, and nothing is shown. Guarded exceptions are checked next, then the default
        // handling runs.
        if (checkDetachedFragmentProblem(instance, throwable))
        {
          return true;
        }
        if (checkGuardedException(activity, throwable))
        {
          return true;
        }
        else
        {
          return super.handleOtherCauses(activity, instance, throwable);
        }
      }

      /**
       * Deals with a guarded exception.
       *
       * @param activity the activity on which the toast is displayed
       * @param throwable the exception
       * @return {@code true} if and only if this exception is a guarded one
       */
      private boolean checkGuardedException(final Activity activity, Throwable throwable)
      {
        if (throwable instanceof SmartCommands.GuardedException)
        {
          final SmartCommands.GuardedException guardedException = (SmartCommands.GuardedException) throwable;
          final String toastMessage;
          // Connectivity problems show the generic connectivity text, and other guarded exceptions
          // show their own displayMessage. The toast goes through runOnUiThread, so it is shown on
          // the UI thread whichever thread calls this.
          if (ActivityController.IssueAnalyzer.isAConnectivityProblem(throwable))
          {
            toastMessage = PBLVApplication.this.getString(R.string.connectivityProblem);
          }
          else
          {
            toastMessage = guardedException.displayMessage;
          }
          activity.runOnUiThread(new Runnable()
          {
            public void run()
            {
              Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
            }
          });
          return true;
        }
        else
        {
          return false;
        }
      }

      private boolean checkDetachedFragmentProblem(Object instance, Throwable throwable)
      {
        return instance != null && ActivityController.IssueAnalyzer.searchForCause(throwable, IllegalStateException.class) != null;
      }

      /**
       * Checks whether the exception is caused by a client error and reports it to the error and retry aggregate to display the correct error message
       *
       * @param instance the currently smarted instance
       * @param exception the cause which leads to encounter a business object unavailable exception
       * @return {@code true} if the exception is caused by a client error
       */
      private boolean checkNotFoundException(Object instance, LifeCycle.BusinessObjectUnavailableException exception)
      {
        // Only status codes from 400 to 499 qualify. A 404 is handed to the instance's
        // loading-error-and-retry aggregate and returns true, while a 500 or a missing
        // CallException returns false. The cast assumes that the instance's aggregate provides
        // that aggregate.
        final WebServiceClient.CallException originalException = (WebServiceClient.CallException) ActivityController.IssueAnalyzer.searchForCause(exception, WebServiceClient.CallException.class);
        if (originalException != null && originalException.getStatusCode() >= 400 && originalException.getStatusCode() < 500 && instance instanceof Smarted)
        {
          final Smarted<LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregateProvider> fragment = (Smarted<LoadingAndErrorInterceptor.LoadingErrorAndRetryAggregateProvider>) instance;
          fragment.getAggregate().getLoadingErrorAndRetryAggregate().reportBusinessObjectUnavailableException(exception);
          return true;
        }
        return false;
      }

    };
  }

  @Override
  protected int getLogLevel()
  {
    // Only warnings and more severe messages are logged.
    return android.util.Log.WARN;
  }

  /**
   * The empty body means the inherited implementation does not run.
   */
  @Override
  protected void onSetupExceptionHandlers()
  {
  }

  @Override
  protected void attachBaseContext(Context base)
  {
    super.attachBaseContext(base);
    // MultiDex.install needs the base context to be attached, so it comes after
    // super.attachBaseContext.
    MultiDex.install(this);
  }

  /**
   * Returns null until onCreateCustom has run; the same holds for getAnalyticsSender.
   */
  public ConnectivityListener getConnectivityListener()
  {
    return connectivityListener;
  }

  public PBLVAnalyticsSender getAnalyticsSender()
  {
    return analyticsSender;
  }
}
