/*
 * Defines the contract for a video player backend: preparation, track and surface selection, play
 * control, teardown and callbacks through Listener. FtvVideoPlayerControl uses only
 * getMediaPlayerControl() and treats IllegalStateException from it as a recoverable failure.
 */
package fr.telrobex.player.core.video.player;

import android.widget.MediaController;

import com.google.android.exoplayer2.text.Cue;

import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;

import java.util.List;

public interface IFtvVideoPlayer {

    /**
     * The starting position is in milliseconds, as PlayConfig passes it and MediaPlayerControl uses.
     */
    void prepare(long startPositionMs);

    TrackFormat setAudioTrack(TrackFormat audioTrackFormat);

    TrackFormat setSubtitleTrack(TrackFormat subtitleTrackFormat);

    void setSurface(SurfaceRenderer surface);

    void setPlayWhenReady(boolean playWhenReady);

    void stop();

    void release();

    boolean isPlayingLive();

    void addListener(Listener listener);

    /**
     * Listener receives state changes together with the playWhenReady flag, errors, video size and
     * ExoPlayer subtitle cues.
     */
    interface Listener {

        void onStateChanged(boolean playWhenReady, int state);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

        void onCuesUpdated(List<Cue> cues);
    }

    MediaController.MediaPlayerControl getMediaPlayerControl();

}
