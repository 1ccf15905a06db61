/*
 * Each command becomes a local broadcast through the FtvPlayerBroadcaster fetched for the player
 * UUID given at construction. Playback commands go through sendControlEvent as
 * ACTION_CONTROL_EVENT with an integer key, while track selection and the ad click use their own
 * broadcasts. A controller starts enabled, and the flag is checked only at the moment a command is
 * issued, so commands made while disabled are lost rather than queued.
 */
package fr.telrobex.player.core.control;

import android.content.Context;
import android.os.Bundle;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.video.TrackFormat;

/**
 * Sends the user's commands to one player as control events. While disabled, every command is
 * ignored.
 */
public class FtvPlayerController {

    private final FtvPlayerBroadcaster mBroadcaster;
    /**
     * Not synchronized: enable and disable are meant to be called on the same thread as the
     * commands.
     */
    private boolean mEnabled = true;

    public FtvPlayerController(Context context, String playerUUID) {
        mBroadcaster = FtvPlayerBroadcaster.getInstance(context, playerUUID);
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }

    public void play() {
        sendControlEvent(1, null);
    }

    public void pause() {
        sendControlEvent(2, null);
    }

    public void stop() {
        sendControlEvent(3, null);
    }

    public void setFullScreen(boolean fullscreen) {
        // true sends key 4 and false sends key 5.
        sendControlEvent(fullscreen ? 4 : 5, null);
    }

    /**
     * The position, in seconds, travels as the seek extra; the three seek commands differ only in
     * their key.
     */
    public void startSeeking(int positionSec) {
        sendControlEvent(6, positionSec);
    }

    public void stopSeeking(int positionSec) {
        sendControlEvent(7, positionSec);
    }

    public void seekTo(int positionSec) {
        sendControlEvent(8, positionSec);
    }

    public void rePlay() {
        sendControlEvent(12, null);
    }

    public void showSettings() {
        sendControlEvent(16, null);
    }

    public void selectAudioTrack(TrackFormat audioTrack) {
        if (mEnabled) {
            mBroadcaster.sendAudioTrackSelected(audioTrack);
        }
    }

    public void selectSubtitlesTrack(TrackFormat subtitlesTrack) {
        if (mEnabled) {
            mBroadcaster.sendSubtitlesTrackSelected(subtitlesTrack);
        }
    }

    public void actionAdMoreInfosOnClick(String clickThroughUrl) {
        if (mEnabled) {
            Bundle extras = new Bundle();
            // The URL is passed through as is; a null one is still broadcast.
            extras.putString("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL", clickThroughUrl);
            mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_CONTROL_AD_MORE_INFOS_ON_CLICK", extras);
        }
    }

    private void sendControlEvent(int key, Integer positionSec) {
        if (mEnabled) {
            Bundle extras = new Bundle();
            extras.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_KEY", key);
            // Only the seek commands carry a position, so every other key is sent alone.
            if (positionSec != null) {
                extras.putInt("fr.telrobex.player.EXTRA_CONTROL_EVENT_SEEK_TO_POS_SEC", positionSec);
            }
            mBroadcaster.sendCustomBroadcast("fr.telrobex.player.ACTION_CONTROL_EVENT", extras);
        }
    }
}
