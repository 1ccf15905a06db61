/*
 * Drives playback of one video configuration at a time and turns player lifecycle callbacks into
 * broadcasts, listener calls, audio focus requests and periodic position updates. Playback begins
 * through playConfig, which installs a PlayConfig via setConfig and starts it with the internal
 * PlayConfigListener. That listener creates the media player control on the first ready state,
 * reports the start once per preparation, and starts or stops the main-looper position handler.
 * The host must call onPlayerPaused and onPlayerResumed along with its activity lifecycle, because
 * playConfig refuses to start while the paused flag is set. stop, reinit and release tear down the
 * config, the control and the registered receivers in differing degrees.
 */
package fr.telrobex.player.core;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.exception.core.FtvPlayerCoreResumeException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.PauseCauseBy;
import fr.telrobex.player.core.video.StopCauseBy;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.core.video.playconfig.PlayConfig;
import fr.telrobex.player.core.video.player.FtvVideoPlayerControl;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2;
import fr.telrobex.player.tracking.estat.EStatReceiver;
import fr.telrobex.player.tracking.npaw.NiceFtvPlugin;
import fr.telrobex.player.ui.utils.CaptionUtils;
import fr.telrobex.player.ui.utils.MultiAudioUtils;
import fr.telrobex.player.util.SurfaceUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.gio.Video;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances are created only through the nested Builder, since the constructor is private and
 * registers analytics receivers as a side effect.
 */
public class FtvPlayerCore {


    private static final String LOG_TAG = "FtvPlayerCore";

    private final FtvPlayerAttrs mAttributes;
    private final FtvPlayerBroadcaster mBroadcaster;
    /**
     * Runs on the main looper and is stopped on pause, stop, error, end and unregister, so no
     * position updates outlive playback.
     */
    private final CheckPositionHandler mCheckPositionHandler;
    /**
     * Copy-on-write lets listeners be added while onVideoSizeChanged is iterating, without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<VideoSizeChangeListener> mVideoSizeChangeListeners;
    /**
     * Stays null when EStat is disabled in the configuration at construction time, so every use is
     * null-checked.
     */
    private EStatReceiver mEStatReceiver;
    /**
     * The media player control. Allows to control the media
     */
    private FtvVideoPlayerControl mMediaPlayerControl;
    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * Handed to PlayConfig.play as the render target and cleared by reinit so the last frame is
     * not left on screen.
     */
    private SurfaceRenderer mSurfaceRenderer;

    /**
     * Guards the buffering broadcasts so each transition is sent once; onPreparing followed by
     * onBuffering sends a single buffering-start.
     */
    private boolean mIsBuffering = false;
    private NiceFtvPlugin mNicePlugin;

    /**
     * Passed to PlayConfig.play; it is the only path through which player state reaches the core.
     */
    private final PlayConfig.PlayConfigListener mPlayConfigListener = new PlayConfig.PlayConfigListener() {
        // Reset in onPreparing and set on the first onReady, so onStartPlaying fires once per
        // preparation even though onReady repeats on every play/pause toggle.
        private boolean mIsOnStartPlayingCalled;

        @Override
        public void onIdle(final @NonNull PlayConfig playConfig) {
            Log.v(LOG_TAG, "onIdle");
            // The analytics plugin receives the video and the player only when the player is an
            // FtvExoPlayer2.
            if (playConfig.getPlayer() instanceof FtvExoPlayer2) {
                mNicePlugin.setMedia(playConfig.mFtvVideo.getVideo());
                mNicePlugin.setExoPlayer((FtvExoPlayer2) mPlayConfig.getPlayer());
            }
        }

        @Override
        public void onBuffering(@NonNull PlayConfig playConfig) {
            Log.v(LOG_TAG, "onBuffering");
            onStartBuffering();
        }

        @Override
        public void onPreparing(@NonNull PlayConfig playConfig) {
            Log.v(LOG_TAG, "onPreparing");
            mIsOnStartPlayingCalled = false;
            onStartBuffering();
            // Cues from the previous media are cleared before the new one renders anything.
            FtvPlayerCore.this.resetSubtitles();
        }

        @Override
        public void onReady(final @NonNull PlayConfig playConfig, boolean playWhenReady) {
            Log.v(LOG_TAG, "onReady: " + String.valueOf(playWhenReady));
            onStopBuffering();

            // Created on the first ready state and reused until stop, onEnded or reinit releases
            // it; it must exist before getDuration below and before the position handler, which
            // dereferences it.
            if (mMediaPlayerControl == null) {
                mMediaPlayerControl = new FtvVideoPlayerControl(mContext, mAttributes.playerUUID,
                        playConfig.getPlayer(), playConfig.mFtvVideo.getVideo());
                mMediaPlayerControl.register();
            }
            TrackFormat audioTrackFormat = null;
            TrackFormat subtitleTrackFormat = null;
            // Saved track choices are applied only when accessibility is enabled; otherwise
            // onStartPlaying receives null for both formats.
            if (FtvPlayerConfiguration.getInstance().isAccessibilityEnabled()) {
                audioTrackFormat = setAudioTrack(MultiAudioUtils.getSelectedTrack(mContext));
                subtitleTrackFormat = setSubtitleTrack(CaptionUtils.getSelectedTrack(mContext));
            }
            if (!mIsOnStartPlayingCalled) {
                // The start position is reported in seconds by integer division, so 12500 ms
                // becomes 12.
                playConfig.setMediaDurationInMs(mMediaPlayerControl.getDuration());
                mIsOnStartPlayingCalled = true;
                mPlayConfig.mFtvVideo.getVideo().setLive(isPlayingLive());
                if (mListener != null) {
                    mListener.onStartPlaying(playConfig.mFtvVideo.getVideo(),
                            playWhenReady, mPlayConfig.getStartPositionMs() / 1000,
                            audioTrackFormat, subtitleTrackFormat);
                }
            }
            // Starting to check is a no-op when a position message is already queued; a paused
            // ready state stops polling but keeps audio focus.
            if (playWhenReady) {
                mCheckPositionHandler.startCheckingVideoPosition();
                requestAudioFocus();
            } else {
                mCheckPositionHandler.stopCheckingVideoPosition();
            }
        }

        @Override
        public void onEnded(final @NonNull PlayConfig playConfig) {
            Log.v(LOG_TAG, "onEnded");
            // VideoEndReached is neither an activity pause nor a control loss, so stop also runs
            // reinit and clears mPlayConfig; onCompleted therefore reads the video from the
            // callback parameter.
            stop(StopCauseBy.VideoEndReached);
            if (mMediaPlayerControl != null) {
                mMediaPlayerControl.unregister();
                mMediaPlayerControl = null;
            }
            if (mListener != null) {
                mListener.onCompleted(playConfig.mFtvVideo.getVideo());
            }
            abandonAudioFocus();
        }

        @Override
        public void onError(@NonNull PlayConfig playConfig, @NonNull FtvPlayerException exception) {
            Log.v(LOG_TAG, "onError");
            // Polling stops before the error is reported so no position update follows it.
            mCheckPositionHandler.stopCheckingVideoPosition();
            mListener.onError(playConfig.mFtvVideo, exception);
        }

        @Override
        public void onVideoSizeChanged(@NonNull PlayConfig playConfig, int videoWidth, int videoHeight, float pixelWidthHeightRatio) {
            Log.v(LOG_TAG, "onVideoSizeChanged");
            // Forwards every size change to all registered listeners in registration order.
            for (final VideoSizeChangeListener listener : mVideoSizeChangeListeners) {
                listener.onVideoSizeChanged(videoWidth, videoHeight, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onCuesUpdated(@Nullable List<Cue> cues) {
            if (mListener != null) {
                mListener.onCuesUpdated(cues);
            }
        }
    };

    /**
     * The current media, and player informations to play it
     */
    private PlayConfig mPlayConfig;
    private FtvPlayerCoreListener mListener;
    /**
     * trace if the player was paused, if the player is paused, we need to stop most of its services
     */
    private boolean mPlayerIsPaused = false;


    private FtvPlayerCore(final @NonNull Context context, final @NonNull FtvPlayerAttrs attrs,
                          final @NonNull FtvPlayerBroadcaster broadcaster,
                          final @NonNull SurfaceRenderer surfaceRenderer,
                          final @NonNull WeakReference<Activity> activity) {
        // The handler is bound to the main looper, and initReceiver registers the analytics
        // plugin, so building a core has side effects.
        this.mContext = context;
        this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mAttributes = attrs;
        this.mBroadcaster = broadcaster;
        this.mSurfaceRenderer = surfaceRenderer;
        this.mCheckPositionHandler = new CheckPositionHandler(this);
        this.mVideoSizeChangeListeners = new CopyOnWriteArrayList<>();
        initReceiver();
    }

    private void initReceiver() {
        if (FtvPlayerConfiguration.getInstance().isEStatEnabled()) {
            mEStatReceiver = new EStatReceiver(mContext, mAttributes);
        }
        // The plugin instance is looked up per application context and player UUID, then
        // registered immediately.
        mNicePlugin = NiceFtvPlugin.Companion.getInstance(mContext.getApplicationContext(), mAttributes.playerUUID);
        mNicePlugin.register();
    }

    public void addVideoSizeChangeListener(final VideoSizeChangeListener videoSizeChangeListener) {
        mVideoSizeChangeListeners.add(videoSizeChangeListener);
    }

    /**
     * Warn player that its parent activity is not paused anymore. <br/>
     * This will resume listen services (EStat, ...) if they are unregister.
     */
    public void onPlayerResumed() {
        Log.v(LOG_TAG, "onPlayerResumed().");
        // Clearing the flag first is what lets a later playConfig or resumeCurrent actually start
        // playback.
        mPlayerIsPaused = false;
        if (mEStatReceiver != null) {
            mEStatReceiver.register();
        }
        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.register();
        }
        if (mNicePlugin != null) {
            mNicePlugin.register();
        }
    }

    /**
     * Marks the player paused, notifies the config, pauses or stops playback, then unregisters;
     * EStat is unregistered only when minimized, and the analytics plugin is never unregistered
     * here.
     */
    public void onPlayerPaused(FtvPlayerState currentState, boolean isMinimized) {
        Log.v(LOG_TAG, "onPlayerPaused()");
        mPlayerIsPaused = true;
        if (mPlayConfig != null) {
            mPlayConfig.onPlayerPaused();
        }
        pauseOrStop(currentState, isMinimized);
        unregister(false, isMinimized);
    }

    /**
     * Returns 0 when no media player control exists, for example after stop has released it.
     */
    public int getCurrentPositionSec() {
        if (mMediaPlayerControl != null) {
            return mMediaPlayerControl.getCurrentPositionSec();
        }
        return 0;
    }

    /**
     * Dereferences mPlayConfig, so callers need a non-null config; pauseOrStop checks that before
     * calling.
     */
    public boolean isPlayingLive() {
        return mPlayConfig.getPlayer() != null && mPlayConfig.getPlayer().isPlayingLive();
    }

    public void setListener(FtvPlayerCoreListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns the format the config actually applied, or null when there is no config.
     */
    public TrackFormat setSubtitleTrack(final TrackFormat trackFormat) {
        Log.v(LOG_TAG, "setSubtitleTrack: " + trackFormat);
        return mPlayConfig != null ? mPlayConfig.setSubtitleTrack(trackFormat) : null;
    }


    public TrackFormat setAudioTrack(final TrackFormat trackFormat) {
        Log.d(this.getClass().getSimpleName(), "setAudioTrack called");
        Log.v(LOG_TAG, "setAudioTrack: " + trackFormat);
        return mPlayConfig != null ? mPlayConfig.setAudioTrack(trackFormat) : null;
    }

    public void setConfig(@NonNull final FtvVideo ftvVideo) throws FtvPlayerException {
        // A fresh PlayConfig is built on each call, so setConfig always sees a new object and
        // releases the previous one.
        setConfig(new PlayConfig(mContext, mAttributes, ftvVideo));
    }

    public void setConfig(PlayConfig playConfig) throws FtvPlayerException {
        Log.v(LOG_TAG, "set new PlayConfig");

        // The identity check lets playConfig(mPlayConfig) and resumeCurrent replay the current
        // config without releasing it, and applies the DRM policy once per new config.
        if (this.mPlayConfig != playConfig) {
            if (this.mPlayConfig != null) {
                this.mPlayConfig.release();
            }

            // Apply the player's DRM policy to the video
            if (playConfig.mFtvVideo != null && playConfig.mFtvVideo.getVideo() != null) {
                playConfig.mFtvVideo.getVideo().setDrmPolicy(mAttributes.drmPolicy);
            }

            this.mPlayConfig = playConfig;
        }
    }

    public void playConfig(FtvVideo video) throws FtvPlayerException {
        setConfig(video);
        // setConfig above already installed the config, so this call hits the identity check and
        // only starts playback.
        playConfig(mPlayConfig);
    }

    public void playConfig(PlayConfig playConfig) throws FtvPlayerException {
        setConfig(playConfig);
        if (this.mPlayConfig == null) {
            Log.v(LOG_TAG, "Cant start, play config is null.");
            return;
        }
        // While paused the config stays installed, so playback can start later through
        // resumeCurrent or playConfig.
        if (this.mPlayerIsPaused) {
            Log.v(LOG_TAG, "Cant start, player is paused.");
            return;
        }
        // EStat is registered before play so it observes the start of this media.
        if (this.mEStatReceiver != null) {
            this.mEStatReceiver.register();
        }

        try {
            this.mPlayConfig.play(mSurfaceRenderer, mPlayConfigListener, true);
            mBroadcaster.sendVideoStarted(mPlayConfig.mFtvVideo);
            if (mPlayConfig.getPlayer() instanceof FtvExoPlayer2) {
                mNicePlugin.fireStartAdapter();
            }
        } catch (Exception e) {
            // Clearing the field makes hasPlayConfig false after a failed start; the local copy
            // exists only to put the video path in the message.
            PlayConfig failedPlayConfig = mPlayConfig;
            mPlayConfig = null;
            throw new FtvPlayerException(FtvPlayerError.UnknowError, null, e, "Error when start playing media : "
                    + (failedPlayConfig.mFtvVideo != null && failedPlayConfig.mFtvVideo.getVideo() != null
                    ? failedPlayConfig.mFtvVideo.getVideo().getVideoPath() : null));
        }
    }

    //region STOP

    private void pauseOrStop(FtvPlayerState currentState, boolean isMinimized) {
        StopCauseBy stopCauseBy;
        // An error state is left untouched, with no pause, stop or broadcast.
        if (currentState.isError()) {
            return;
        }
        // A playing non-live video is paused so it can be resumed later; live content, or anything
        // not currently playing, falls through to stop.
        if (mPlayConfig != null && mPlayConfig.getPlayer() != null
                && !isPlayingLive() && currentState.isPlaying()) {
            if (mMediaPlayerControl != null && mMediaPlayerControl.isPlaying()) {
                // The pause cause depends on minimization: minimized gives ActivityIsPaused,
                // otherwise PlayerControlTaken.
                mMediaPlayerControl.pause(isMinimized ? PauseCauseBy.ActivityIsPaused : PauseCauseBy.PlayerControlTaken);
            } else {
                if (mPlayConfig != null && mPlayConfig.getPlayer() != null) {
                    // Without a playing control the player is paused directly, and the pause
                    // broadcast is sent here instead.
                    mPlayConfig.getPlayer().setPlayWhenReady(false);
                }
                mBroadcaster.sendVideoIsPaused(mPlayConfig.mFtvVideo.getVideo(),
                        isMinimized ? PauseCauseBy.ActivityIsPaused.broadcastValue
                                : PauseCauseBy.PlayerControlTaken.broadcastValue,
                        getCurrentPositionSec(), false);
            }
            mCheckPositionHandler.stopCheckingVideoPosition();
            if (mMediaPlayerControl != null) {
                // The control is unregistered but kept, so onPlayerResumed can register it again
                // and resumeCurrent can restart it.
                mMediaPlayerControl.unregister();
            }
            return;
        }
        // For example, live playback paused while minimized becomes stop(ActivityIsPaused), which
        // skips reinit and keeps the config.
        stopCauseBy = isMinimized ? StopCauseBy.ActivityIsPaused : StopCauseBy.PlayerControlTaken;
        stop(stopCauseBy);
    }

    public void stop(final StopCauseBy stopCauseBy) {
        Log.v(LOG_TAG, "stop(causeBy: " + stopCauseBy.name() + ")");
        Video video = null;
        if (this.mPlayConfig != null && this.mPlayConfig.mFtvVideo != null) {
            video = this.mPlayConfig.mFtvVideo.getVideo();
            try {
                // Failures from the player's stop are logged and swallowed so release, broadcasts
                // and cleanup still run.
                this.mPlayConfig.getPlayer().stop();
            } catch (Exception exception) {
                Log.d(LOG_TAG, exception.getMessage() != null ? exception.getMessage() : "Exception during stop");
            }
            mPlayConfig.release();
        }
        // The position is read before releaseMediaPlayerControl; afterwards getCurrentPositionSec
        // would return 0.
        mBroadcaster.sendVideoIsStop(video, stopCauseBy.broadcastValue, getCurrentPositionSec());
        mCheckPositionHandler.stopCheckingVideoPosition();
        if (mNicePlugin != null) {
            mNicePlugin.fireStopAdapter();
        }
        releaseMediaPlayerControl();

        // ActivityIsPaused and PlayerControlTaken leave mPlayConfig set, so hasPlayConfig stays
        // true; every other cause clears it through reinit.
        if (stopCauseBy != StopCauseBy.ActivityIsPaused && stopCauseBy != StopCauseBy.PlayerControlTaken) {
            reinit();
        }
    }

    /**
     * Release the current play config and media player control, and clear the surface
     */
    public void reinit() {
        Log.v(LOG_TAG, "reinit()");
        if (this.mPlayConfig != null) {
            this.mPlayConfig.release();
            this.mPlayConfig = null;
        }
        // Listeners drop displayed subtitles and the surface is wiped, so no stale cue or frame
        // remains visible.
        resetSubtitles();
        SurfaceUtils.clearSurface(mSurfaceRenderer);
        releaseMediaPlayerControl();
    }

    private void resetSubtitles() {
        if (mListener != null) {
            // A null cue list is the signal to listeners to clear subtitles.
            mListener.onCuesUpdated(null);
        }
    }

    private void releaseMediaPlayerControl() {
        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.unregister();
            mMediaPlayerControl = null;
        }
    }

    /**
     * Stop and release player
     */
    public void release(boolean resetPluginData) {
        Log.v(LOG_TAG, "release()");
        // reinit runs first, then unregister always unregisters EStat and unregisters the
        // analytics plugin only when resetPluginData is true.
        reinit();
        unregister(resetPluginData, true);
    }

    /**
     * The first flag controls the analytics plugin and the second controls EStat; the control is
     * unregistered but not nulled, and position polling stops.
     */
    private void unregister(boolean unregisterNiceplugin, boolean isEstatToUnregister) {
        if (mEStatReceiver != null && isEstatToUnregister) {
            mEStatReceiver.unregister();
        }
        if (mMediaPlayerControl != null) {
            mMediaPlayerControl.unregister();
        }
        if (mCheckPositionHandler != null) {
            mCheckPositionHandler.stopCheckingVideoPosition();
        }
        if (mNicePlugin != null && unregisterNiceplugin) {
            mNicePlugin.unregister();
        }
    }

    //endregion


    //region RESUME

    public boolean hasPlayConfig() {
        // Remains true after a stop caused by activity pause or lost control, because those causes
        // skip reinit.
        return mPlayConfig != null;
    }

    public void resumeCurrent() throws FtvPlayerCoreResumeException {
        try {
            // With a null mPlayConfig this line throws; the catch turns that into
            // UnidentifiedError with position 0.
            Log.v(LOG_TAG, "Resume playConfig (durationMs:" + mPlayConfig.getMediaDurationInMs() + ")");
            // Live content cannot resume; the exception carries the start position in seconds.
            if (isPlayingLive()) {
                throw new FtvPlayerCoreResumeException(FtvPlayerCoreResumeException.PlayerCoreResumeError.LiveCannotBeResumed, mPlayConfig.getStartPositionMs() / 1000);
            }
            // An existing control is restarted in place; otherwise the current config is replayed
            // through playConfig.
            if (mMediaPlayerControl != null) {
                mMediaPlayerControl.start();
            } else {
                playConfig(mPlayConfig);
            }
        } catch (Exception e) {
            // Any failure releases the config and rethrows as a resume exception, keeping the
            // specific error when the cause was already one.
            if (mPlayConfig != null) {
                mPlayConfig.release();
            }

            FtvPlayerCoreResumeException.PlayerCoreResumeError playerCoreResumeError = FtvPlayerCoreResumeException.PlayerCoreResumeError.UnidentifiedError;
            if (e instanceof FtvPlayerCoreResumeException) {
                playerCoreResumeError = ((FtvPlayerCoreResumeException) e).error;
            } else {
                Log.v(LOG_TAG, "Resume unidentified error: ", e);
            }
            throw new FtvPlayerCoreResumeException(playerCoreResumeError, mPlayConfig != null ? mPlayConfig.getStartPositionMs() / 1000 : 0);
        }
    }

    //endregion

    //region Interfaces et classes internes

    public interface FtvPlayerCoreListener {
        /**
         * position is the start position in seconds, whereas onPositionUpdate receives
         * milliseconds from the position handler.
         */
        void onStartPlaying(Video video, boolean playWhenReady, int position, TrackFormat audio, TrackFormat subtitle);

        void onPositionUpdate(Video video, int position);

        void onCompleted(Video video);

        void onError(FtvVideo video, FtvPlayerException e);

        void onCuesUpdated(@Nullable List<Cue> cues);
    }

    private void onStartBuffering() {
        if (!mIsBuffering) {
            mIsBuffering = true;
            mBroadcaster.sendPlayerBufferingStart();
        }

    }

    private void onStopBuffering() {
        if (mIsBuffering) {
            mIsBuffering = false;
            mBroadcaster.sendPlayerBufferingEnd();
        }
    }

    private void requestAudioFocus() {
        // Requests focus with no change listener; focus is abandoned only in onEnded.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(null);
    }

    public interface VideoSizeChangeListener {
        void onVideoSizeChanged(int videoWidth, int videoHeight, float pixelRatio);
    }

    /**
     * Waits for the media duration to become known, then polls the playback position about once
     * per second and reports it to the core's listener.
     */
    private static class CheckPositionHandler extends Handler {

        private static final int POSITION_UPDATE_FREQUENCY_IN_MILLIS = 1000;

        private static final int VIDEO_HAS_STARTED_TOLERANCE_FREQUENCY_IN_MILLIS = 100;
        private static final int CHECK_AVAILABLE_DURATION_FREQUENCY_IN_MILLIS = 200;
        /**
         * Retries are counted down in arg1: checks run at 200 ms steps up to about 1.8 s, and the
         * message arriving with arg1 at 0 does nothing, so polling then stops silently.
         */
        private static final int CHECK_AVAILABLE_DURATION_MAX_LOOP = 9;

        private static final int CHECK_POSITION = 1;
        /**
         * For CHECK_POSITION, arg1 holds the previously observed position in milliseconds.
         */
        private static final int CHECK_AVAILABLE_DURATION = 2;

        private final FtvPlayerCore mFtvPlayerCore;

        CheckPositionHandler(@NonNull final FtvPlayerCore ftvPlayerCore) {
            super(Looper.getMainLooper());
            this.mFtvPlayerCore = ftvPlayerCore;
        }

        private void startCheckingVideoPosition() {
            // Only pending position messages count here; a pending duration check does not.
            if (!hasMessages(CHECK_POSITION)) {
                mediaHasBeenInitialized();
            }
        }

        private void mediaHasBeenInitialized() {
            // Called only after onReady has created the control; the start position seeds arg1 as
            // the first baseline.
            if (mFtvPlayerCore.mMediaPlayerControl.getDuration() == 0) {
                sendMessageDelayed(obtainMessage(CHECK_AVAILABLE_DURATION, CHECK_AVAILABLE_DURATION_MAX_LOOP, 0), CHECK_AVAILABLE_DURATION_FREQUENCY_IN_MILLIS);
            } else {
                sendMessage(obtainMessage(CHECK_POSITION, mFtvPlayerCore.mPlayConfig != null ? mFtvPlayerCore.mPlayConfig.getStartPositionMs() : 0, 0));
            }
        }

        private void stopCheckingVideoPosition() {
            // Removes both message kinds and any posted callbacks.
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_AVAILABLE_DURATION: {
                    if (msg.arg1 > 0) {
                        if (mFtvPlayerCore.mMediaPlayerControl.getDuration() == 0) {
                            sendMessageDelayed(obtainMessage(CHECK_AVAILABLE_DURATION, msg.arg1 - 1, 0), CHECK_AVAILABLE_DURATION_FREQUENCY_IN_MILLIS);
                        } else {
                            sendMessage(obtainMessage(CHECK_POSITION, mFtvPlayerCore.mPlayConfig != null ? mFtvPlayerCore.mPlayConfig.getStartPositionMs() : 0, 0));
                        }
                    }
                    break;
                }
                case CHECK_POSITION: {
                    // Once the control is released the chain ends without rescheduling.
                    if (mFtvPlayerCore.mMediaPlayerControl == null) {
                        return;
                    }

                    final long currentPositionMillis = mFtvPlayerCore.mMediaPlayerControl.getCurrentPosition();

                    // Position has barely moved since the last check: the video is still starting
                    boolean isStartingVideo = currentPositionMillis - msg.arg1 < 10;

                    long nextUpdate = POSITION_UPDATE_FREQUENCY_IN_MILLIS;
                    if (!isStartingVideo) {
                        // Aligns checks to whole seconds: at 12300 ms the next check is in 700 ms;
                        // at 12950 ms it is 50, clamped to 100.
                        nextUpdate = Math.max(VIDEO_HAS_STARTED_TOLERANCE_FREQUENCY_IN_MILLIS, nextUpdate - currentPositionMillis % 1000);
                    } else {
                        nextUpdate = VIDEO_HAS_STARTED_TOLERANCE_FREQUENCY_IN_MILLIS;
                    }

                    // The position is narrowed to int for arg1, which holds up to about 24.8 days
                    // of milliseconds.
                    sendMessageDelayed(obtainMessage(CHECK_POSITION, (int) currentPositionMillis, 0), nextUpdate);
                    if (!isStartingVideo) {
                        if (mFtvPlayerCore.mPlayConfig != null && mFtvPlayerCore.mPlayConfig.mFtvVideo != null) {
                            Video video = mFtvPlayerCore.mPlayConfig.mFtvVideo.getVideo();
                            if (mFtvPlayerCore.mListener != null) {
                                mFtvPlayerCore.mListener.onPositionUpdate(video, (int) currentPositionMillis);
                            }

                        }
                    }
                    break;
                }
            }
        }
    }

    //endregion

    //region Builder
    public static class Builder {

        /**
         * Create a new FtvPlayerCore instance.
         */
        public FtvPlayerCore getPlayerCore(final @NonNull Context context,
                                           final @NonNull FtvPlayerAttrs attrs,
                                           final @NonNull FtvPlayerBroadcaster broadcaster,
                                           final @NonNull SurfaceRenderer surfaceRenderer,
                                           final @NonNull WeakReference<Activity> activity) {
            // Each call builds a separate core, and each construction registers the analytics
            // plugin.
            return new FtvPlayerCore(context, attrs, broadcaster, surfaceRenderer, activity);
        }
    }

    //endregion

}
