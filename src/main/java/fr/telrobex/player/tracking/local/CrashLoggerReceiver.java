package fr.telrobex.player.tracking.local;

import android.content.Context;
import android.content.Intent;

import fr.telrobex.player.core.broadcast.FtvPlayerBroadcastReceiver;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.FtvPlayerState;

/**
 * Hands the player's video, state and last error to the crash logger as custom keys.
 */
public class CrashLoggerReceiver extends FtvPlayerBroadcastReceiver {

    private static final String ACTION = "fr.telrobex.player.ACTION_";
    private static final String EXTRA = "fr.telrobex.player.EXTRA_";

    public interface OnCrashLoggerListener {
        void onCustomKeyUpdate(String key, String value);
    }

    private final OnCrashLoggerListener mListener;

    public CrashLoggerReceiver(Context context, String playerUUID, OnCrashLoggerListener listener) {
        super(context, playerUUID);
        mListener = listener;
    }

    @Override
    public String[] getActionFilter() {
        return new String[]{ACTION + "NEW_VIDEO_SET", ACTION + "MEDIA_STARTED", ACTION + "PLAYER_STATE_CHANGED",
                ACTION + "PLAYER_ON_ERROR"};
    }

    @Override
    public void onPlayerReceive(Context context, Intent intent) {
        String action = intent.getAction().substring(ACTION.length());
        if ("NEW_VIDEO_SET".equals(action)) {
            mListener.onCustomKeyUpdate("player_video_id", ((FtvVideo) intent.getSerializableExtra(EXTRA + "FTV_VIDEO")).value);
        } else if ("MEDIA_STARTED".equals(action)) {
            mListener.onCustomKeyUpdate("player_video_path", intent.getStringExtra(EXTRA + "MEDIA_VIDEO_PATH"));
        } else if ("PLAYER_STATE_CHANGED".equals(action)) {
            mListener.onCustomKeyUpdate("player_state",
                    ((FtvPlayerState) intent.getSerializableExtra(EXTRA + "PLAYER_STATE_VALUE")).name());
        } else {
            mListener.onCustomKeyUpdate("player_error_code", String.valueOf(intent.getIntExtra(EXTRA + "PLAYER_ON_ERROR_CODE", 0)));
            mListener.onCustomKeyUpdate("player_error_message", intent.getStringExtra(EXTRA + "PLAYER_ON_ERROR_MESSAGE"));
        }
    }
}
