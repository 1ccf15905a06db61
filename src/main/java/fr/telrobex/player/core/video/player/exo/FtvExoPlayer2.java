/*
 * Wraps one SimpleExoPlayer for a single URI. The constructor wires a track selector, a bandwidth
 * meter seeded from the attributes and an HTTP data source that logs redirects, and prepare loads
 * the media at a start position. Player events arrive through one Player.Listener and are passed
 * on to the registered listeners, while detected track lists are broadcast for the player UUID.
 * mSeenReady is reset by prepare, set by notifyState and read by stateCode. Once the wrapper is
 * released, every MediaPlayerControl method except canPause throws IllegalStateException.
 */
package fr.telrobex.player.core.video.player.exo;

import android.content.Context;
import android.net.Uri;
import android.widget.MediaController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoSize;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.video.SurfaceRenderer;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.core.video.player.IFtvVideoPlayer;
import fr.telrobex.player.util.UserAgentUtils;
import fr.telrobex.player.util.VideoLiveUtil;
import fr.telrobex.player.util.logger.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IFtvVideoPlayer on ExoPlayer. Its states are reported with the codes PlayConfig expects:
 * 1 idle, 2 preparing (the buffering before the first ready state), 3 buffering, 4 ready, 5 ended.
 */
public class FtvExoPlayer2 implements IFtvVideoPlayer {

    private static final String LOG_TAG = "FtvExoPlayer2";

    private final Context mContext;
    private final FtvPlayerAttrs mAttributes;
    private final Uri mUri;
    /**
     * Copy-on-write lets listeners be added from another thread while a notification loop runs
     * over a snapshot.
     */
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final DefaultTrackSelector mTrackSelector;
    private final DefaultMediaSourceFactory mMediaSourceFactory;
    private final SimpleExoPlayer mPlayer;
    /**
     * False from each prepare until code 4 is first reported; it decides whether buffering is
     * reported as 2 or 3.
     */
    private boolean mSeenReady;
    /**
     * Set once, so a second release does nothing.
     */
    private boolean mReleased;

    public FtvExoPlayer2(Context context, FtvPlayerAttrs attrs, Uri uri) {
        mContext = context.getApplicationContext();
        mAttributes = attrs;
        mUri = uri;
        mTrackSelector = new DefaultTrackSelector(mContext);
        DefaultBandwidthMeter.Builder bandwidthMeter = new DefaultBandwidthMeter.Builder(mContext);
        // A zero or negative attribute keeps the library's default estimate. The Wi-Fi value, when
        // set, applies on Wi-Fi networks only, and the general value applies elsewhere.
        if (attrs.adaptiveStartBitrate > 0) {
            bandwidthMeter.setInitialBitrateEstimate(attrs.adaptiveStartBitrate);
        }
        if (attrs.adaptiveStartBitrateWifi > 0) {
            bandwidthMeter.setInitialBitrateEstimate(C.NETWORK_TYPE_WIFI, attrs.adaptiveStartBitrateWifi);
        }
        final String userAgent = UserAgentUtils.getUserAgent(mContext);
        final FtvRedirectHttpDataSource.RedirectionListener redirectionListener = new FtvRedirectHttpDataSource.RedirectionListener() {
            @Override
            public void onRedirect(String url) {
                Log.v(LOG_TAG, "redirected to " + url);
            }
        };
        DataSource.Factory httpFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                // A new data source is made for each request, and all of them share the user agent
                // and the redirection listener.
                return new FtvRedirectHttpDataSource(redirectionListener, userAgent, null, null, 8000, 8000, true, null);
            }
        };
        // File, asset and resource URIs (local and offline videos) go to their own sources.
        mMediaSourceFactory = new DefaultMediaSourceFactory(new DefaultDataSourceFactory(mContext, httpFactory));
        mPlayer = new SimpleExoPlayer.Builder(mContext)
                .setTrackSelector(mTrackSelector)
                .setBandwidthMeter(bandwidthMeter.build())
                .setMediaSourceFactory(mMediaSourceFactory)
                .build();
        // mPlayerListener is declared further down, but as a field initializer it is already set
        // when the constructor body runs.
        mPlayer.addListener(mPlayerListener);
    }

    @Override
    public void prepare(long startPositionMs) {
        // The only caller passes milliseconds.
        mSeenReady = false;
        // Replaces any earlier media source with a new one built from the same URI.
        mPlayer.setMediaSource(mMediaSourceFactory.createMediaSource(MediaItem.fromUri(mUri)), startPositionMs);
        mPlayer.prepare();
    }

    @Override
    public TrackFormat setAudioTrack(TrackFormat audioTrackFormat) {
        // A null audio track changes nothing: audio cannot be turned off, unlike subtitles.
        if (audioTrackFormat == null) {
            return null;
        }
        return select(C.TRACK_TYPE_AUDIO, audioTrackFormat);
    }

    @Override
    public TrackFormat setSubtitleTrack(TrackFormat subtitleTrackFormat) {
        if (subtitleTrackFormat == null) {
            // Turning subtitles off clears the preferred text language and removes overrides from
            // every text renderer, disabling each one. Before tracks are mapped there are no
            // renderers, so only the language preference changes.
            DefaultTrackSelector.ParametersBuilder parameters = mTrackSelector.buildUponParameters().setPreferredTextLanguage(null);
            for (int renderer : renderers(C.TRACK_TYPE_TEXT)) {
                parameters.clearSelectionOverrides(renderer).setRendererDisabled(renderer, true);
            }
            mTrackSelector.setParameters(parameters);
            return null;
        }
        return select(C.TRACK_TYPE_TEXT, subtitleTrackFormat);
    }

    /**
     * Selects the track of the type that matches the format (or else its language) and returns it.
     * Without such a track the language becomes the preferred one, which applies it to the tracks
     * to come, and the format is returned as the selection in force.
     */
    private TrackFormat select(int trackType, TrackFormat trackFormat) {
        DefaultTrackSelector.ParametersBuilder parameters = mTrackSelector.buildUponParameters();
        // The preference is set first so that it also applies when no renderer is mapped yet.
        if (trackType == C.TRACK_TYPE_AUDIO) {
            parameters.setPreferredAudioLanguage(trackFormat.getLang());
        } else {
            parameters.setPreferredTextLanguage(trackFormat.getLang());
        }
        TrackFormat selected = trackFormat;
        // Null before tracks are mapped. renderers then returns an empty list, so the loop never
        // runs and info is never read.
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
        for (int renderer : renderers(trackType)) {
            // Re-enabling the renderer undoes an earlier subtitles-off call.
            parameters.clearSelectionOverrides(renderer).setRendererDisabled(renderer, false);
            TrackGroupArray groups = info.getTrackGroups(renderer);
            // An exact format match is tried first and a language match second. For example, a
            // request for a French track with a different bitrate selects the first French track
            // found.
            int[] match = find(groups, trackFormat, false);
            if (match == null) {
                match = find(groups, trackFormat, true);
            }
            if (match != null) {
                parameters.setSelectionOverride(renderer, groups, new DefaultTrackSelector.SelectionOverride(match[0], match[1]));
                // The returned format is the real track's. With several renderers of the type, the
                // last one that matched wins.
                selected = new TrackFormat(groups.get(match[0]).getFormat(match[1]));
            }
        }
        mTrackSelector.setParameters(parameters);
        return selected;
    }

    private static int[] find(TrackGroupArray groups, TrackFormat trackFormat, boolean byLanguage) {
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                TrackFormat candidate = new TrackFormat(group.getFormat(t));
                if (byLanguage ? candidate.getLang().equals(trackFormat.getLang()) : candidate.equals(trackFormat)) {
                    // The result is the group index and then the track index of the first hit, in
                    // group order and then track order.
                    return new int[]{g, t};
                }
            }
        }
        return null;
    }

    private List<Integer> renderers(int trackType) {
        List<Integer> renderers = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
        // A null mapping yields an empty list.
        for (int i = 0; info != null && i < info.getRendererCount(); i++) {
            if (info.getRendererType(i) == trackType) {
                renderers.add(i);
            }
        }
        return renderers;
    }

    /**
     * Callers only dereference info inside the renderer loop, which is empty while info is null.
     */
    private ArrayList<TrackFormat> formats(int trackType) {
        ArrayList<TrackFormat> formats = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
        for (int renderer : renderers(trackType)) {
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int g = 0; g < groups.length; g++) {
                for (int t = 0; t < groups.get(g).length; t++) {
                    TrackFormat format = new TrackFormat(groups.get(g).getFormat(t));
                    // Duplicates are dropped according to TrackFormat.equals, and the order of
                    // first appearance is kept.
                    if (!formats.contains(format)) {
                        formats.add(format);
                    }
                }
            }
        }
        return formats;
    }

    @Override
    public void setSurface(SurfaceRenderer surface) {
        // A SurfaceView wins over a TextureView; a null surface, or one with neither view, clears
        // the video output.
        if (surface != null && surface.getSurfaceView() != null) {
            mPlayer.setVideoSurfaceView(surface.getSurfaceView());
        } else if (surface != null && surface.getTextureView() != null) {
            mPlayer.setVideoTextureView(surface.getTextureView());
        } else {
            mPlayer.clearVideoSurface();
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void release() {
        if (!mReleased) {
            mReleased = true;
            // Listeners are cleared before the player is released, so they receive nothing
            // afterwards.
            mListeners.clear();
            mPlayer.release();
        }
    }

    @Override
    public boolean isPlayingLive() {
        // The path check still works before ExoPlayer knows whether the window is live.
        return mPlayer.isCurrentWindowLive() || VideoLiveUtil.isVideoLiveFromPath(mUri.toString());
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    private int stateCode() {
        switch (mPlayer.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                // After prepare, buffering reports 2; the first READY reports 4 and sets
                // mSeenReady; later rebuffering reports 3.
                return mSeenReady ? 3 : 2;
            case Player.STATE_READY:
                return 4;
            case Player.STATE_ENDED:
                return 5;
            default:
                // STATE_IDLE and any other value map to 1.
                return 1;
        }
    }

    private void notifyState() {
        int code = stateCode();
        // Set before the listeners are called. Reaching ENDED does not clear it; only prepare
        // does.
        if (code == 4) {
            mSeenReady = true;
        }
        for (Listener listener : mListeners) {
            // A play or pause change is reported too, with the same state code and the new
            // playWhenReady.
            listener.onStateChanged(mPlayer.getPlayWhenReady(), code);
        }
    }

    private final Player.Listener mPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            notifyState();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            notifyState();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Exception exception = error;
            // A source error caused by a socket timeout is unwrapped so listeners receive the
            // SocketTimeoutException itself; the type check runs first because getSourceException
            // only applies to source errors.
            if (error.type == ExoPlaybackException.TYPE_SOURCE
                    && error.getSourceException().getCause() instanceof SocketTimeoutException) {
                exception = (SocketTimeoutException) error.getSourceException().getCause();
            }
            for (Listener listener : mListeners) {
                listener.onError(exception);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            for (Listener listener : mListeners) {
                listener.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio);
            }
        }

        @Override
        public void onCues(List<Cue> cues) {
            for (Listener listener : mListeners) {
                listener.onCuesUpdated(cues);
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // An empty list is not sent: its receivers expect one.
            FtvPlayerBroadcaster broadcaster = FtvPlayerBroadcaster.getInstance(mContext, mAttributes.playerUUID);
            ArrayList<TrackFormat> audioTracks = formats(C.TRACK_TYPE_AUDIO);
            if (!audioTracks.isEmpty()) {
                broadcaster.sendAudioTracksDetected(audioTracks);
            }
            ArrayList<TrackFormat> subtitlesTracks = formats(C.TRACK_TYPE_TEXT);
            if (!subtitlesTracks.isEmpty()) {
                broadcaster.sendSubtitlesTracksDetected(subtitlesTracks);
            }
        }
    };

    @Override
    public MediaController.MediaPlayerControl getMediaPlayerControl() {
        return mMediaPlayerControl;
    }

    private final MediaController.MediaPlayerControl mMediaPlayerControl = new MediaController.MediaPlayerControl() {
        // Guards every control call that touches the player after release.
        private SimpleExoPlayer player() {
            if (mReleased) {
                throw new IllegalStateException("The player is released.");
            }
            return mPlayer;
        }

        @Override
        public void start() {
            // Starting again after the end rewinds to 0 first.
            if (player().getPlaybackState() == Player.STATE_ENDED) {
                mPlayer.seekTo(0);
            }
            mPlayer.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            player().setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            long duration = player().getDuration();
            // An unknown duration is reported as 0.
            return duration == C.TIME_UNSET ? 0 : (int) duration;
        }

        @Override
        public int getCurrentPosition() {
            return (int) player().getCurrentPosition();
        }

        @Override
        public void seekTo(int positionMs) {
            player().seekTo(positionMs);
        }

        @Override
        public boolean isPlaying() {
            int state = player().getPlaybackState();
            // Buffering counts as playing when the player wants to play; idle and ended never do.
            return mPlayer.getPlayWhenReady() && state != Player.STATE_IDLE && state != Player.STATE_ENDED;
        }

        @Override
        public int getBufferPercentage() {
            return player().getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            // Seeking is refused in both directions on a live window.
            return !player().isCurrentWindowLive();
        }

        @Override
        public boolean canSeekForward() {
            return !player().isCurrentWindowLive();
        }

        @Override
        public int getAudioSessionId() {
            return player().getAudioSessionId();
        }
    };
}
