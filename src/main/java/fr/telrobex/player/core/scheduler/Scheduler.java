/*
 * Prepares one video for playback on a background thread and reports the result on the main thread
 * through SchedulerCallback. A video that already has a video object and has not expired is
 * returned unchanged. Otherwise the country code from GeoWebService is passed to ContentRetriever,
 * then VideoPathTokenizer rewrites the video path that VideoPathValider then requests, and the
 * expiration time is refreshed. After that, an ad preroll plan call may be broadcast, and offline
 * videos are started locally. Failures are stored in fields and routed through cancel(false) to
 * onCancelled, while release() marks the cancel as deliberate so no error is reported.
 */
package fr.telrobex.player.core.scheduler;

import android.content.Context;
import android.os.AsyncTask;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebServiceHelper;
import fr.telrobex.player.webservice.service.token.TokenLiveUnifiedWebService;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Takes one FtvVideo as input, reports no progress and yields the prepared FtvVideo; like any
 * AsyncTask it can be executed only once.
 */
public class Scheduler extends AsyncTask<FtvVideo, Void, FtvVideo> {

    private static final String LOG_TAG = Scheduler.class.getSimpleName();

    private ContentRetriever mContentRetriever;
    private VideoPathTokenizer mVideoPathTokenizer;
    private VideoPathValider mVideoPathValider;
    private GeoWebService mGeoWebService;

    /**
     * Invoked on the main thread, from onPostExecute on success or from onCancelled on failure.
     */
    private SchedulerCallback mCallback;
    /**
     * Written by doInBackground before cancel(false) and read in onCancelled; left null when the
     * failing video is unknown.
     */
    private FtvVideo mErrorFtvVideo;
    private FtvPlayerException mException;
    /**
     * Distinguishes a cancel requested by the owner from a cancel used internally to signal an
     * error.
     */
    private boolean mReleased;

    // Context
    private WeakReference<Context> mContextReference;

    private FtvPlayerBroadcaster mBroadcaster;
    private FtvPlayerAttrs mAttributes;

    public Scheduler(Context context, FtvPlayerAttrs attributes, FtvPlayerBroadcaster broadcaster, SchedulerCallback callback) {

        // Get default configuration
        FtvPlayerConfiguration configuration = FtvPlayerConfiguration.getInstance();
        FtvPlayerConfiguration.Environment environment = configuration.getEnvironment();

        TokenLiveUnifiedWebService unifiedWebservice = new TokenLiveUnifiedWebService.Builder().getService(context);
        // Held weakly so the task does not keep the context alive; get() can return null once the
        // context is collected.
        mContextReference = new WeakReference<Context>(context);
        mGeoWebService = new GeoWebService.Builder().getService(context, environment);
        mContentRetriever = new ContentRetriever(context, broadcaster, configuration.isThumbnailsEnabled(), environment);
        mVideoPathTokenizer = new VideoPathTokenizer(broadcaster, unifiedWebservice);
        mVideoPathValider = new VideoPathValider(mGeoWebService, context);

        // Player and broadcaster configuration
        mAttributes = attributes;
        mBroadcaster = broadcaster;
        mCallback = callback;

    }

    /**
     * Setting the flag before cancelling keeps onCancelled from calling onError for a teardown;
     * cancel(true) may also interrupt the background thread.
     */
    public void release() {
        mReleased = true;
        cancel(true);
    }

    @Override
    protected FtvVideo doInBackground(FtvVideo... params) {

        // Declared outside the try so the catch blocks can record which video failed; an empty
        // params array fails before assignment and leaves it null.
        FtvVideo ftvVideo = null;
        try {

            // If all steps have been done, ftvVideo is ready
            ftvVideo = params[0];
            Log.v(LOG_TAG, "Scheduler prepare: " + ftvVideo);
            // Reuses prior preparation, so a second call on a fresh, unexpired video makes no
            // network requests.
            if (ftvVideo.getVideo() != null && !ftvVideo.isExpired()) {
                return ftvVideo;
            }

            // Retrieve content, tokenize and validate the video path
            String calculatedCountry = GeoWebServiceHelper.getUserCountryCode(mGeoWebService);
            mContentRetriever.retrieve(ftvVideo, calculatedCountry);
            mVideoPathTokenizer.tokenize(ftvVideo);
            mVideoPathValider.valid(ftvVideo);

            // Refresh  date of expiration date
            ftvVideo.refreshExpirationTime();

            // Ads plan call
            if (mAttributes.isAdsEnabled()) {
                // Stays 0 when there is no info object, so the ad call still runs with a zero
                // duration.
                int duration = 0;
                if (ftvVideo.getInfoOeuvre() != null) {
                    duration = ftvVideo.getInfoOeuvre().getRealDuration();
                }
                // Videos flagged isNewGio send four ids, each defaulting to an empty string when
                // missing; all others send only the tag value.
                if (ftvVideo.getInfoOeuvre() != null && ftvVideo.getInfoOeuvre().isNewGio()) {
                    String caid = "";
                    String csid = "";
                    String afid = "";
                    String sfid = "";
                    if (ftvVideo.getInfoOeuvre().getCaid() != null) {
                        caid = ftvVideo.getInfoOeuvre().getCaid();
                    }
                    if (ftvVideo.getInfoOeuvre().getCsid() != null) {
                        csid = ftvVideo.getInfoOeuvre().getCsid();
                    }
                    if (ftvVideo.getInfoOeuvre().getAfid() != null) {
                        afid = ftvVideo.getInfoOeuvre().getAfid();
                    }
                    if (ftvVideo.getInfoOeuvre().getSfid() != null) {
                        sfid = ftvVideo.getInfoOeuvre().getSfid();
                    }
                    mBroadcaster.sendSchedulerAdPrerollPlanCall(csid, caid, afid, sfid, duration);
                } else {
                    String adUnitId = "";
                    if (ftvVideo.getInfoOeuvre() != null) {
                        adUnitId = ftvVideo.getInfoOeuvre().getTagOas();
                    }
                    mBroadcaster.sendSchedulerAdPrerollPlanCall(adUnitId, duration);
                }
            }

            // Offline preparation errors are only logged: the video is still returned and
            // onPrepared still fires.
            try {
                if (ftvVideo.type == FtvVideo.Type.OFFLINE) {
                    Log.v(LOG_TAG, "prepareAsync ftvVideo is detect as offline, call on prepare method (start local server).");
                    ((FtvVideoOffline) ftvVideo).onPrepare(mContextReference.get());
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when trying to prepare offline video item.", e);
            }
            return ftvVideo;

        } catch (FtvPlayerException ftvPlayerException) {
            mErrorFtvVideo = ftvVideo;
            mException = ftvPlayerException;
            // cancel(false) does not interrupt; it makes AsyncTask call onCancelled instead of
            // onPostExecute, and the null returned below is discarded.
            cancel(false);
        } catch (Exception e) {
            String errorMsg;
            if (ftvVideo != null) {
                mErrorFtvVideo = ftvVideo;
                errorMsg = "Unidentified error when preparing playlistItem : " + ftvVideo.toString();
            } else {
                errorMsg = "Unidentified error when preparing playlistItem : " + "unknown " +
                        "ftvVideo";
            }
            // Wraps any other failure, such as a runtime error from a helper, as UnknowError with
            // the original cause attached.
            mException = new FtvPlayerException(FtvPlayerError.UnknowError, null, e, errorMsg);
            cancel(false);
        }

        return null;
    }

    @Override
    protected void onPostExecute(FtvVideo ftvVideo) {
        // Runs only when the task was not cancelled, so ftvVideo is the non-null value returned by
        // doInBackground.
        Log.v(LOG_TAG, "video " + ftvVideo + " is now prepared (expire at " + new Date(ftvVideo.getGlobalExpirationTimeMs()) + ").")
        ;
        mCallback.onPrepared(ftvVideo);
    }

    @Override
    protected void onCancelled() {
        // No error is reported after release(), or when the input video was never read.
        if ((mErrorFtvVideo != null) && !mReleased) {
            Log.v(LOG_TAG, "Prepare  video " + mErrorFtvVideo + " canceled: ", mException);
            mCallback.onError(mErrorFtvVideo, mException);
        }
    }

    public interface SchedulerCallback {

        void onPrepared(FtvVideo ftvVideo);

        void onError(FtvVideo ftvVideo, FtvPlayerException exception);

    }

}
