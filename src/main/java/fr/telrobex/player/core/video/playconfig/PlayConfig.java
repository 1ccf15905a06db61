/*
 * Drives playback of one video through an FtvExoPlayer2 and turns the player's state callbacks and
 * errors into calls on a PlayConfigListener. In the Created, Released, Paused or PrepareCalled
 * state, play builds a new player. In Prepared it reuses the current one. In both cases it then
 * attaches the surface and prepares from the saved start position. When no listener is set, the
 * inner player listener does not forward events: it advances PrepareCalled to Prepared on ready,
 * or discards the player on error. play and those no-listener paths lock on this instance.
 */
package fr.telrobex.player.core.video.playconfig;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.core.video.player.IFtvVideoPlayer;
import fr.telrobex.player.core.video.player.exo.FtvExoPlayer2;
import fr.telrobex.player.util.logger.Log;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Class that can play video contents using ExoPlayer.
 */
public class PlayConfig {

  private static final String LOG_TAG = PlayConfig.class.getSimpleName();

  private PlayConfigListener mPlayConfigListener;
  private final Context mContext;
  private final FtvPlayerAttrs mFtvPlayerAttrs;
  /**
   * The duration of this object's video is rewritten by setMediaDurationInMs.
   */
  public final FtvVideo mFtvVideo;
  /**
   * The first four characters of the video UUID string, prefixed to log lines so that several
   * media can be told apart.
   */
  private final String mLogMediaTag;
  private PlayConfigState mState;
  private IFtvVideoPlayer mVideoPlayer;
  private int mMediaDurationMs = 0;
  /**
   * Set only in the constructor and passed to every prepare call, so each rebuild starts from this
   * point.
   */
  private int mStartPositionMs = 0;

  public PlayConfig(Context context, FtvPlayerAttrs ftvPlayerAttrs, FtvVideo ftvVideo) {
    Log.d(this.getClass().getSimpleName(), "PlayConfig constructor - video UUID: " + ftvVideo.getVideo().getUUID());
    mFtvVideo = ftvVideo;
    mContext = context;
    mFtvPlayerAttrs = ftvPlayerAttrs;
    mLogMediaTag = mFtvVideo.getVideo().getUUID().toString().substring(0, 4);
    setState(PlayConfigState.Created);
    // The start position is moved out of the shared attrs and zeroed there, so a later PlayConfig
    // built from the same attrs starts at 0. For example, 12 s becomes 12000 ms here. A value of 0
    // or below leaves this at 0.
    if (ftvPlayerAttrs.startPositionSec > 0) {
      mStartPositionMs = ftvPlayerAttrs.startPositionSec * 1000;
      ftvPlayerAttrs.startPositionSec = 0;
    }
  }

  public IFtvVideoPlayer getPlayer() {
    return mVideoPlayer;
  }

  private IFtvVideoPlayer obtainVideoPlayer() {
    return new FtvExoPlayer2(mContext, mFtvPlayerAttrs, Uri.parse(mFtvVideo.getVideo().getVideoPath()));
  }

  public void play(SurfaceRenderer renderer, PlayConfigListener playConfigListener, boolean playWhenReady) {
    // Holds the same lock as the no-listener callback paths, so the state those paths change is
    // read consistently here.
    synchronized (this) {
      Log.v(LOG_TAG, mLogMediaTag + " play - listener: " + playConfigListener + " - mState: " + mState + " - playWhenReady: " + playWhenReady + " - mStartPositionMs: " + mStartPositionMs);
      mPlayConfigListener = playConfigListener;
      // States without a case, such as PlayCalled, fall through the switch. A repeated play call
      // then only swaps the listener.
      switch (mState) {
        case Created:
        case Released:
        case Paused:
        case PrepareCalled:
          // The old player is released before it is replaced, so this config keeps only one
          // player.
          if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
          }
          mVideoPlayer = obtainVideoPlayer();
          // The listener is attached before prepare so that the first state callbacks of the new
          // player are delivered.
          mVideoPlayer.addListener(mPlayerListener);
        // nobreak cause continue with below code;
        case Prepared:
          mVideoPlayer.setSurface(renderer);
          mVideoPlayer.setPlayWhenReady(playWhenReady);
          mVideoPlayer.prepare(mStartPositionMs);
          // From this point, further play calls build nothing until pause, release or a
          // listener-less error changes the state.
          setState(PlayConfigState.PlayCalled);
          break;
      }
    }
  }

  public void onPlayerPaused() {
    Log.d(this.getClass().getSimpleName(), mLogMediaTag + " onPlayerPaused - mState: " + mState);
    // Marking Paused means the next play builds a fresh player and prepares it from
    // mStartPositionMs, the original start, rather than from where playback stopped.
    setState(PlayConfigState.Paused);
  }

  public long getMediaDurationInMs() {
    return mMediaDurationMs;
  }


  public void setMediaDurationInMs(int durationInMs) {
    // A zero duration falls back to the video's stored seconds: 0 with 95 stored gives 95000 ms.
    // The value is then stored back as rounded seconds, so 95500 ms becomes 96.
    if (durationInMs == 0 && mFtvVideo.getVideo().getDuration() > 0) {
      durationInMs = mFtvVideo.getVideo().getDuration() * 1000;
    }
    mMediaDurationMs = durationInMs;
    mFtvVideo.getVideo().setDuration(Math.round(durationInMs / 1000F));
  }

  public int getStartPositionMs() {
    return mStartPositionMs;
  }


  public void release() {
    Log.d(this.getClass().getSimpleName(), mLogMediaTag + " release");
    // The reference is kept. The Released state makes the next play build a new player.
    if (mVideoPlayer != null) {
      mVideoPlayer.release();
    }
    setState(PlayConfigState.Released);
  }

  public TrackFormat setSubtitleTrack(TrackFormat trackFormat) {
    Log.d(this.getClass().getSimpleName(), mLogMediaTag + " setSubtitleTrack: " + trackFormat);
    // mVideoPlayer is null until play has run, so track changes need a prior play. The result is
    // whatever the player returns.
    return mVideoPlayer.setSubtitleTrack(trackFormat);
  }

  public TrackFormat setAudioTrack(TrackFormat trackFormat) {
    Log.d(this.getClass().getSimpleName(), mLogMediaTag + " setAudioTrack: " + trackFormat);
    return mVideoPlayer.setAudioTrack(trackFormat);
  }

  /**
   * A single listener instance is attached to every player this config builds.
   */
  private final IFtvVideoPlayer.Listener mPlayerListener = new IFtvVideoPlayer.Listener() {
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
      Log.v(LOG_TAG, mLogMediaTag + " onStateChanged: " + playbackState + " - playWhenReady: " + playWhenReady);
      // Only codes 1 to 5 reach the listener; any other code is ignored.
      if (mPlayConfigListener != null) {
        // 1: idle, 2: preparing, 3: buffering, 4: ready, 5: ended
        switch (playbackState) {
          case 1:
            Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_IDLE (" + playbackState + ")");
            mPlayConfigListener.onIdle(PlayConfig.this);
            break;
          case 3:
            Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_BUFFERING (" + playbackState + ")");
            mPlayConfigListener.onBuffering(PlayConfig.this);
            break;
          case 4:
            Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_READY (" + playbackState + ")");
            mPlayConfigListener.onReady(PlayConfig.this, playWhenReady);
            break;
          case 5:
            Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_ENDED (" + playbackState + ")");
            mPlayConfigListener.onEnded(PlayConfig.this);
            break;
          case 2:
            Log.v(LOG_TAG, mLogMediaTag + " state is now STATE_PREPARING (" + playbackState + ")");
            mPlayConfigListener.onPreparing(PlayConfig.this);
            break;
        }
      } else {
        synchronized (PlayConfig.this) {
          // Without a listener, the only state change is PrepareCalled to Prepared on ready (4),
          // which lets the next play reuse the player instead of building one.
          if (4 == playbackState && PlayConfigState.PrepareCalled == mState) {
            setState(PlayConfigState.Prepared);
          }
        }
      }
    }

    @Override
    public void onError(Exception e) {
      Log.d(this.getClass().getSimpleName(), mLogMediaTag + " onError: ", e);
      if (mPlayConfigListener != null) {

        // The checks run in order. A socket timeout maps to a timeout error. An
        // ExoPlaybackException caused by an unrecognized input format maps to the track renderer
        // error, and any other ExoPlaybackException maps to the generic ExoPlayer error. An
        // FtvPlayerException is passed on as it is, and everything else becomes a native player
        // error.
        if (e instanceof SocketTimeoutException) {
          mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.PlayingTimeoutError, null, e));
        } else if (e instanceof ExoPlaybackException) {
          if (e.getCause() != null && e.getCause() instanceof UnrecognizedInputFormatException) {
            mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoExoPlayerInternalTrackRendererError, null, e));
          } else {
            mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoExoPlayerError, null, e));
          }
        } else if (e instanceof FtvPlayerException) {
          mPlayConfigListener.onError(PlayConfig.this, (FtvPlayerException) e);
        } else {
          mPlayConfigListener.onError(PlayConfig.this, new FtvPlayerException(FtvPlayerError.VideoNativePlayerError, null, e));
        }

      } else {
        // Without a listener, the player is released and dropped and the state reset to Created,
        // so the next play() builds a new player.
        synchronized (PlayConfig.this) {
          if (mVideoPlayer != null) {
            mVideoPlayer.release();
          }
          mVideoPlayer = null;
          setState(PlayConfigState.Created);
        }
      }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
      Log.d(this.getClass().getSimpleName(), mLogMediaTag + " onVideoSizeChanged: " + width + "x" + height + ", " + pixelWidthHeightRatio);
      // Size and cue events are dropped when no listener is set.
      if (mPlayConfigListener != null) {
        mPlayConfigListener.onVideoSizeChanged(PlayConfig.this, width, height, pixelWidthHeightRatio);
      }
    }

    @Override
    public void onCuesUpdated(List<Cue> cues) {
      if (mPlayConfigListener != null) {
        mPlayConfigListener.onCuesUpdated(cues);
      }
    }
  };

  /**
   * A plain assignment with a debug log; it checks no transition rules.
   */
  private void setState(PlayConfigState state) {
    Log.d(this.getClass().getSimpleName(), mLogMediaTag + " setState: " + state);
    mState = state;
  }

  /**
   * Each callback except onCuesUpdated receives the PlayConfig, so one listener can serve several
   * configs and tell them apart.
   */
  public interface PlayConfigListener {
    void onIdle(PlayConfig playConfig);
    void onPreparing(PlayConfig playConfig);
    void onBuffering(PlayConfig playConfig);
    void onReady(PlayConfig playConfig, boolean playWhenReady);
    void onEnded(PlayConfig playConfig);
    void onError(PlayConfig playConfig, FtvPlayerException ftvError);
    void onVideoSizeChanged(PlayConfig playConfig, int width, int height, float pixelWidthHeightRatio);
    void onCuesUpdated(List<Cue> cues);
  }
}
