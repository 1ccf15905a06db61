package fr.telrobex.player.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.FtvPlayerCore;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.exception.core.FtvPlayerCoreResumeException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.core.scheduler.Scheduler;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.executor.FtvExecutor;
import fr.telrobex.player.ui.spritesheet.SpriteSheetHelper;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.ui.utils.MultiAudioUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.gio.Video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for the player actions in getActionFilter and drives the player state. Every state
 * change is broadcast through mBroadcaster.
 */
public class FtvPlayerManager extends FtvPlayerBroadcastReceiver {

    private static final String LOG_TAG = "FtvPlayerManager";

    private final Context mContext;
    private final FtvPlayerAttrs mAttributes;
    private final FtvPlayerBroadcaster mBroadcaster;
    private FtvPlayerState mState;

    private FtvVideo mVideo;
    private Scheduler mScheduler;
    private final FtvPlayerCore mPlayerCore;

    private final CopyOnWriteArrayList<CaptionListener> mCaptionListeners;

    public FtvPlayerManager(Context context, FtvPlayerAttrs ftvPlayerAttrs,
                            FtvPlayerBroadcaster ftvPlayerBroadcaster,
                            FtvPlayerCore playerCore) {
        // ftvPlayerAttrs must not be null: it is read here, before the null checks below.
        super(context, ftvPlayerAttrs.playerUUID);

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (playerCore == null) {
            throw new IllegalArgumentException("playerCore cannot be null.");
        }

        mContext = context;
        mAttributes = ftvPlayerAttrs;
        mBroadcaster = ftvPlayerBroadcaster;

        mState = FtvPlayerState.getInitialState();

        mPlayerCore = playerCore;
        // mPlayerCoreListener is a field initializer, so it has already run and is not null when
        // the constructor body reaches this line.
        mPlayerCore.setListener(mPlayerCoreListener);

        // A copy-on-write list lets core callbacks iterate while listeners are added from another
        // thread. Duplicates are kept, and no listener is ever removed.
        mCaptionListeners = new CopyOnWriteArrayList<>();
    }

    public FtvPlayerState getState() {
        return mState;
    }
    
    private final FtvPlayerCore.FtvPlayerCoreListener mPlayerCoreListener
            = new FtvPlayerCore.FtvPlayerCoreListener() {
        @Override
        public void onStartPlaying(Video video, boolean playWhenReady, int startPositionSec, TrackFormat audioTrackFormat, TrackFormat subtitleTrackFormat) {
            Log.v(LOG_TAG, "On Media Start Playing : " + video.getUUID().toString().substring(0, 6)
                    + " (playWhenReady: " + playWhenReady
                    + ", duration: " + video.getDuration()
                    + ", audioTrackCode: " + audioTrackFormat
                    + ", subtitleTrackCode: " + subtitleTrackFormat + ")");

            // The state update is broadcast before the start event, so receivers already see the
            // playing state.
            goToStatePlaying();
            mBroadcaster.sendVideoPlayingStarted(
                    video, playWhenReady, startPositionSec, audioTrackFormat, subtitleTrackFormat);

            // Get spritesheet when playing video is started
            SpriteSheetHelper.INSTANCE.onMediaStartPlaying(mContext, mAttributes.playerUUID, getVideo());
        }

        @Override
        public void onPositionUpdate(Video video, int timeMs) {
            mBroadcaster.sendVideoPositionUpdated(video, timeMs);
        }

        @Override
        public void onCompleted(Video video) {
            // The duration is multiplied by 1000 to match the millisecond positions of
            // onPositionUpdate, e.g. 90 gives 90000. A final position at the end is sent before
            // completion.
            mBroadcaster.sendVideoPositionUpdated(video, video.getDuration() * 1000);
            mBroadcaster.sendVideoPlayingCompleted(video);
        }

        @Override
        public void onError(FtvVideo video, FtvPlayerException error) {
            goToStateError(video, error);
        }

        @Override
        public void onCuesUpdated(List<Cue> cues) {
            // Iterates over a snapshot, so listeners added during the loop miss these cues.
            for (CaptionListener captionListener : mCaptionListeners) {
                captionListener.onCuesUpdated(cues);
            }
        }
    };

    private Scheduler.SchedulerCallback mSchedulerCallback = new Scheduler.SchedulerCallback() {
        @Override
        public void onPrepared(FtvVideo video) {
            playMedia(video);
        }

        @Override
        public void onError(FtvVideo video, FtvPlayerException error) {
            goToStateError(video, error);
        }
    };

    /**
     * Reinitializes the player core for next video.
     * Do not destroy the manager itself.
     */
    public final void reinit() {
        // Release the running scheduler
        if (mScheduler != null) {
            mScheduler.release();
            // Cleared so that the next prepareMedia creates a new scheduler.
            mScheduler = null;
        }

        // Notify player core state machine
        if (mState.isPlaying()) {
            // Stop playback, trigger re init when position update is OK or ko
            mPlayerCore.stop(StopCauseBy.ReinitPlayer);
        } else {
            // Just re-init component
            mPlayerCore.reinit();
        }

        // Stop Offline Server
        stopOfflineServer();

        // Notify state update
        reinitState();
    }

    /**
     * Destroy the player ( core & manager )
     */
    public void release() {
        // reinit runs first so the scheduler and the offline server are stopped before the core is
        // released.
        reinit();
        mPlayerCore.release(true);
    }

    public void addOnCaptionListener(CaptionListener listener) {
        mCaptionListeners.add(listener);
    }

    public interface CaptionListener {
        void onCuesUpdated(List<Cue> cues);
    }

    public FtvVideo getVideo() {
        return mVideo;
    }

    /**
     * Launches video. User interface should be locked until state will switch to ready.
     */
    public final void setVideo(FtvVideo video) {
        // A video is accepted only in the initial state. Call reinit first to replace the current
        // one.
        if (video == null) {
            Log.w(LOG_TAG, "FtvPlayer setVideo(video), video cannot be null.");
            return;
        } else if (!mState.isCreate()) {
            Log.w(LOG_TAG, "FtvPlayer is not in initial state, video cannot be set");
            return;
        }

        mVideo = video;
        prelaunch();
    }

    public int getCurrentPositionSec() {
        return mPlayerCore.getCurrentPositionSec();
    }

    /** Send ON_RESUME player event. */
    public final void onPlayerResumed(boolean holderIsResumed, boolean playerIsPlaying) {
        Log.v(LOG_TAG, "onPlayerResumed - state: " + ((mState != null) ? mState.name() : "null"));
        // The core is notified even when the holder is not resumed.
        mPlayerCore.onPlayerResumed();
        if (mState == null || !holderIsResumed) {
            // Nothing to do
            return;
        }

        // Resume needs a video that is auto-started or already launched, a resume that is
        // requested or was playing, and a stopped, ready or playing state.
        if (mVideo != null
                && (mAttributes.autoStart || mVideo.mLaunched)
                && (mAttributes.autoPlayOnResume || playerIsPlaying)
                && (mState.isStopped() || mState.isReady() || mState.isPlaying())) {
            resumeCurrent();
        }
    }

    /**
     * @param playerIsPlaying true if resume action requested from user and media is playing when paused
     *                        (to know if you have to start playing) false otherwise.*/
    public final void onPlayerPaused(final boolean playerIsPlaying) {
        mPlayerCore.onPlayerPaused(mState, playerIsPlaying);
    }

    private void resumeCurrent() {
        try {
            // With no play config the core never started or the video changed, so autoStart is
            // forced and loading starts from scratch.
            if (mPlayerCore.hasPlayConfig()) {
                mPlayerCore.resumeCurrent();
            } else {
                // Player Core had never started OR video is changed
                // Force initialization and start playback
                mAttributes.autoStart = true;
                prepareMedia();
            }
        } catch (FtvPlayerCoreResumeException e) {
            //  Player Core has reached an exception that requires
            // prepareMedia()

            Log.v(LOG_TAG, "Error when try to resume playconfig on resume: ", e);
            // Reset media position on resume button from user
            int startPositionSec = e.startPositionSec;
            // The exception value is already in seconds. Zero or less keeps the previous start
            // position.
            if (startPositionSec > 0) {
                mAttributes.startPositionSec = startPositionSec;
            }

            prepareMedia();
        }
    }

    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("fr.telrobex.player.ACTION_CONTROL_EVENT".equals(action)) {
            int controlEventKey = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1);
            // Key 1 prepares only from ready, error or stopped. Key 12 always prepares. Keys 2 and
            // 3 stop. Other keys, including -1 when the extra is missing, are ignored.
            switch (controlEventKey) {
                case 1:
                    if (mState.isReady() || mState.isError() || mState.isStopped()) {
                        prepareMedia();
                    }
                    break;
                case 2:
                    if (mState.isPlaying()) {
                        // Wait player state update to get "STOPPING" and then "STOPPED" state then "READY" from state
                        // Notified by player UI component
                    } else {
                        // If not playing but state is "READY"
                        // state has to be updated and some other process could be handled in player like destroy service or something else
                        // But in this case : trigger media on stop to trigger @link onMediaIsStop(int cause)
                        mPlayerCore.stop(StopCauseBy.UserActionStop);
                    }
                    break;
                case 3:
                    mPlayerCore.stop(StopCauseBy.UserActionStop);
                    break;
                case 12:
                    prepareMedia();
                    break;
            }
        } else if ("fr.telrobex.player.ACTION_MEDIA_IS_STOP".equals(action)) {
            goToStateStopped();
            // A missing cause counts as UserActionStop, which unlocks to ready. PlayerControlTaken
            // and ReinitPlayer leave the state at stopped.
            int stopCauseByBroadcastValue = intent.getIntExtra(
                    "fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY", StopCauseBy.UserActionStop.broadcastValue);
            if (stopCauseByBroadcastValue == StopCauseBy.PlayerControlTaken.broadcastValue
                    || stopCauseByBroadcastValue == StopCauseBy.ReinitPlayer.broadcastValue) {
                // Has to be finish from UserActionStop or Error
            } else {
                // Unlock player control
                goToStateReady();
            }
        } else if ("fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED".equals(action)) {
            TrackFormat trackFormat = intent.getParcelableExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT");
            mPlayerCore.setSubtitleTrack(trackFormat);
            CaptionUtils.recordSelectedTrack(context, trackFormat);

        } else if ("fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED".equals(action)) {
            TrackFormat trackFormat = intent.getParcelableExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT");
            mPlayerCore.setAudioTrack(trackFormat);
            MultiAudioUtils.recordSelectedTrack(context, trackFormat);
        }
    }

    @Override
    public String[] getActionFilter() {
        return new String[] {
                "fr.telrobex.player.ACTION_CONTROL_EVENT",
                "fr.telrobex.player.ACTION_MEDIA_IS_STOP",
                "fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED",
                "fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED"
        };
    }

    /** Stop offline server if video is offline. */
    private void stopOfflineServer() {
        try {
            // The cast is valid only because the type is OFFLINE. Failures are logged and
            // swallowed so reinit still resets the state.
            if (mVideo != null && mVideo.type == FtvVideo.Type.OFFLINE) {
                ((FtvVideoOffline) mVideo).onFinish(mContext);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when trying to call on finish on offline video.", e);
        }
    }

    private void prelaunch() {
        // Update state
        goToStatePrelaunch();

        Log.v(LOG_TAG, "prelaunch");

        // Without autoStart the player stays ready with preview and title shown, until control
        // event 1 prepares it.
        if (mAttributes.autoStart) {
            prepareMedia();
        } else {
            // Prepare background & title even if video won't be launched
            mBroadcaster.sendPlayerBackgroundUpdate(false, mVideo.getPreviewUrl());
            mBroadcaster.sendPlayerVideoTitleUpdate(mVideo.getTitle());

            goToStateReady();
        }
    }

    /**
     * Synchronized so that concurrent calls cannot create two schedulers. A scheduler that is
     * still running is reused, and loading is broadcast only once.
     */
    private synchronized void prepareMedia() {
        if (!mState.isLoading()) {
            goToStateLoading();
        }

        // If scheduler is null (after reinit for example)
        // or if not running, create a new task and launch it.
        if ((mScheduler != null && mScheduler.getStatus() != AsyncTask.Status.RUNNING) || mScheduler == null) {
            if (mScheduler != null) {
                mScheduler.release();
            }

            mScheduler = new Scheduler(mContext, mAttributes, mBroadcaster, mSchedulerCallback);
            mScheduler.executeOnExecutor(FtvExecutor.PLAYER_CORE_EXECUTOR, mVideo);
        }
    }

    private void playMedia(FtvVideo video) {
        // mLaunched lets onPlayerResumed resume this video even when autoStart was off.
        video.mLaunched = true;
        // This field is use to know if video can be resume/start when some events are trigger
        mAttributes.autoStart = true;
        try {
            // Preroll
            if (!video.mPrerollIsPlayed && mAttributes.isAdsPrerollEnabled()) {
                // Unlock player
                goToStateReady();

                // The preroll is requested once per video. The flag makes the next playMedia for
                // this video play the content, and here the core is only configured.
                mBroadcaster.sendCustomBroadcast(
                        "fr.telrobex.player.ACTION_AD_PREROLL_PLAY_CALL", null);

                video.mPrerollIsPlayed = true;
                // Set config without play it right away
                // It is required to stop player to prepare it with next video
                mPlayerCore.setConfig(video);
            } else {
                Log.v(LOG_TAG, "Play media video  path : " + video.getVideo().getVideoPath());
                mPlayerCore.playConfig(video); // Play video
            }
        } catch (FtvPlayerException ex) {
            goToStateError(mVideo, ex);
        }
    }

    private void reinitState() {
        // The state is reset to initial so that setVideo accepts a new video.
        mState = FtvPlayerState.getInitialState();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStatePrelaunch() {
        mState = mState.goToPrelaunching();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateReady() {
        mState = mState.goToReady();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateLoading() {
        mState = mState.goToLoading();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStatePlaying() {
        mState = mState.goToPlaying();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateStopped() {
        mState = mState.goToStopped();
        mBroadcaster.sendPlayerStateUpdated(mState);
    }

    private void goToStateError(FtvVideo video, FtvPlayerException ex) {
        // The state is set before the broadcasts. Preview and title go first, then the error
        // event, and the state update goes last.
        mState = mState.goToError();

        if (video != null) {
            // Prepare background & title even if video cannot be launched
            mBroadcaster.sendPlayerBackgroundUpdate(false, video.getPreviewUrl());
            mBroadcaster.sendPlayerVideoTitleUpdate(video.getTitle());
        }

        mBroadcaster.sendPlayerOnError(ex, video); // Send state error event
        mBroadcaster.sendPlayerStateUpdated(mState);
    }
}
