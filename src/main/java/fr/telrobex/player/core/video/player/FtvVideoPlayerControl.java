/*
 * Wraps the MediaPlayerControl of an IFtvVideoPlayer so that playback calls also send broadcasts
 * tagged with the player UUID and the current Video. A nested broadcast receiver drives the same
 * start, pause and seek methods from control intents. It remembers the last playing state reported
 * by state-changed intents, and control intents act only while that state is playing. The receiver
 * gets intents only after register(), start() or reStartAfterSeek() has registered it, and
 * unregister() detaches it again.
 */
package fr.telrobex.player.core.video.player;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.PauseCauseBy;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.gio.Video;

public class FtvVideoPlayerControl {

    private final static String LOG_TAG = "FtvVideoPlayerControl";

    private final IFtvVideoPlayer mPlayer;
    private final Context mContext;
    private final String mPlayerUUID;

    private final FtvPlayerBroadcastReceiver mBroadcastReceiver;

    private final Video mVideo;

    public FtvVideoPlayerControl(Context context, String playerUUID, IFtvVideoPlayer player, Video video) {
        mContext = context;
        mPlayerUUID = playerUUID;
        mPlayer = player;
        mVideo = video;

        // Broadcast
        mBroadcastReceiver = new FtvPlayerBroadcastReceiver(mContext, mPlayerUUID) {

            // Starts false, so every control event is ignored until a state-changed broadcast
            // reports playing. Each later state broadcast overwrites it.
            private boolean mPlayerStateIsPlaying;

            @Override
            public String[] getActionFilter() {
                return new String[] {
                        "fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED",
                        "fr.telrobex.player.ACTION_CONTROL_EVENT"
                };
            }

            @Override
            public void onPlayerReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if ("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED".equals(action)) {

                    FtvPlayerState state = (FtvPlayerState) intent.getSerializableExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE");
                    mPlayerStateIsPlaying = state.isPlaying();

                } else if (mPlayerStateIsPlaying && "fr.telrobex.player.ACTION_CONTROL_EVENT".equals(action)) {

                    // Any key other than 1, 2, 7 or 8 does nothing, and a missing key reads as -1
                    // and also does nothing.
                    switch (intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", -1)) {

                        case 1:
                            FtvVideoPlayerControl.this.start();
                            break;

                        case 2:
                            FtvVideoPlayerControl.this.pause();
                            break;

                        // The seek target arrives in seconds and is scaled to milliseconds, so 90
                        // gives seekTo(90000). If the player is still playing, reStartAfterSeek
                        // does nothing, so no position or resume broadcast follows this seek.
                        case 7: {
                            int positionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                            FtvVideoPlayerControl.this.seekTo(positionSec * 1000);
                            FtvVideoPlayerControl.this.reStartAfterSeek(positionSec);
                            break;
                        }

                        // Unlike case 7, this pauses a playing player first and sends a user-pause
                        // broadcast. reStartAfterSeek then normally finds it stopped, so for 90 it
                        // restarts playback and broadcasts 90000 ms and a resume at 90 s.
                        case 8:
                        {
                            int positionSec = intent.getIntExtra("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", 0);
                            if (FtvVideoPlayerControl.this.isPlaying()) {
                                FtvVideoPlayerControl.this.pause();
                            }
                            FtvVideoPlayerControl.this.seekTo(positionSec * 1000);
                            FtvVideoPlayerControl.this.reStartAfterSeek(positionSec);
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns 0 when the control throws IllegalStateException, so callers cannot tell this failure
     * from a zero duration.
     */
    public int getDuration() {

        try {
            return mPlayer.getMediaPlayerControl().getDuration();
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
            return 0;
        }
    }

    public int getCurrentPosition() {

        try {
            return mPlayer.getMediaPlayerControl().getCurrentPosition();
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
            return 0;
        }
    }

    /**
     * Integer division truncates, so 2999 ms gives 2.
     */
    public int getCurrentPositionSec() {
        return getCurrentPosition() / 1000;
    }

    /**
     * Control intents reach the receiver only after this call or after start() or
     * reStartAfterSeek() has registered it.
     */
    public void register() {
        if (mBroadcastReceiver != null) mBroadcastReceiver.register();
    }

    public void unregister() {
        if (mBroadcastReceiver != null) mBroadcastReceiver.unregister();
    }

    public boolean isPlaying() {

        try {
            return mPlayer.getMediaPlayerControl().isPlaying();
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
            return false;
        }
    }

    public void pause() {

        pause(PauseCauseBy.UserActionPause);
    }

    /**
     * Pauses before broadcasting, so the reported position is where playback stopped. The final
     * flag is false only for ActivityIsPaused and PlayerControlTaken. If pause throws, no
     * broadcast is sent.
     */
    public void pause(PauseCauseBy from) {

        try {

            mPlayer.getMediaPlayerControl().pause();
            FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoIsPaused(mVideo, from.broadcastValue, getCurrentPositionSec(), from != PauseCauseBy.ActivityIsPaused && from != PauseCauseBy.PlayerControlTaken);

        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }

    public void seekTo(int positionMs) {
        try {
            mPlayer.getMediaPlayerControl().seekTo(positionMs);
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }

    /**
     * Does nothing when already playing, so a repeated start sends no second resume broadcast. The
     * receiver is registered before playback begins.
     */
    public void start() {

        try {
            if (!isPlaying()) {
                if (mBroadcastReceiver != null) mBroadcastReceiver.register();
                mPlayer.getMediaPlayerControl().start();
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoIsResumed(mVideo, getCurrentPositionSec());
            }
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }

    /**
     * Uses the same guard as start(), but it reports the requested target and does not query the
     * player. The target goes to sendVideoPositionUpdated in milliseconds and to
     * sendVideoIsResumed in seconds.
     */
    public void reStartAfterSeek(int seekToPosSec) {
        try {
            if (!isPlaying()) {
                if (mBroadcastReceiver != null) mBroadcastReceiver.register();
                mPlayer.getMediaPlayerControl().start();
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoPositionUpdated(mVideo, seekToPosSec * 1000);
                FtvPlayerBroadcaster.getInstance(mContext, mPlayerUUID).sendVideoIsResumed(mVideo, seekToPosSec);
            }
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, e);
        }
    }

}
