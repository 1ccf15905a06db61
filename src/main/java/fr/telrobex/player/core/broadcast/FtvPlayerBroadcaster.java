package fr.telrobex.player.core.broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.state.FtvPlayerState;
import fr.telrobex.player.core.video.TrackFormat;
import fr.telrobex.player.ui.display.DisplayMode;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.telrobex.player.webservice.model.new_gio.Estat;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Send all broadcast for extern modules.
 */
public class FtvPlayerBroadcaster {

    private final static String LOG_TAG = "FtvPlayerBroadcaster";

    /**
     * Single instance of {@link LocalBroadcastManager}.
     */
    private final LocalBroadcastManager mBroadcastManager;

    /**
     * A list of object instance for each player instance.
     */
    private static volatile WeakHashMap<String, FtvPlayerBroadcaster> sInstances = new WeakHashMap<>();

    /**
     * The broadcast player UUID.
     */
    private final String mPlayerUUID;

    /**
     * Constructor (Singleton).
     * @param context Android Context.
     * @param uuid The unique id for this player instance.
     */
    private FtvPlayerBroadcaster(Context context, String uuid) {
        // Every broadcast carries this uuid so receivers can tell player instances apart, so a
        // null or empty one is refused before any instance is stored.
        if (context == null || TextUtils.isEmpty(uuid)) {
            throw new IllegalArgumentException("Context and playerUUID cannot be null or empty.");
        }

        // LocalBroadcastManager delivers only to receivers registered with it inside this app's
        // process, never to other apps.
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        mPlayerUUID = uuid;
    }

    /**
     * Create and return a new instance of {@link FtvPlayerBroadcaster}.
     * Id uuid is already used, an existing instance is returned.
     * @param context Android Context.
     * @param uuid The unique id for this player instance.
     * @return The {@link FtvPlayerBroadcaster}.
     */
    public static FtvPlayerBroadcaster getInstance(Context context, String uuid) {
        // The check, the insert and the lookup run under the class lock so two callers with the
        // same uuid share one instance. The map holds its keys weakly, so an entry may be dropped
        // once nothing else references that uuid string, and the next call then builds a new
        // instance.
        synchronized (FtvPlayerBroadcaster.class) {
            if (!sInstances.containsKey(uuid)) {
                FtvPlayerBroadcaster broadcaster = new FtvPlayerBroadcaster(context, uuid);
                sInstances.put(uuid, broadcaster);
            }
            return sInstances.get(uuid);
        }
    }

    /**
     * @param newPlayerState The new and unique {@link FtvPlayerState} for this player instance.
     */
    public void sendPlayerStateInitialized(FtvPlayerState newPlayerState) {
        // A null state sends nothing.
        if (newPlayerState != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED");
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE", newPlayerState);
            sendBroadcast(intent);
        }
    }

    /**
     * This uses the same action and extra as sendPlayerStateInitialized, so receivers see both
     * kinds of change as one event.
     */
    public void sendPlayerStateUpdated(FtvPlayerState playerState) {
        if (playerState != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_STATE_CHANGED");
            intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_STATE_VALUE", playerState);
            sendBroadcast(intent);
        }
    }

    /**
     * @param ftvVideo The {@link FtvVideo}.
     */
    public void sendSchedulerContentRetrieved(FtvVideo ftvVideo) {
        // This is sent even for a null video. The extra is then absent, so receivers must allow
        // for a missing video.
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_CONTENT_RETRIEVED");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        sendBroadcast(intent);
    }

    /**
     * @param ftvVideo The {@link FtvVideo}.
     */
    public void sendSchedulerContentVideoExtracted(FtvVideo ftvVideo) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_CONTENT_VIDEO_EXTRACTED");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        sendBroadcast(intent);
    }

    /**
     * @param ftvVideo The {@link FtvVideo}.
     */
    public void sendSchedulerUrlTokenized(FtvVideo ftvVideo) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_URL_TOKENIZED");
        if (ftvVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
        }
        sendBroadcast(intent);
    }

    /**
     * @param csid The csid param.
     * @param caid The caid param.
     * @param afid The afid param.
     * @param sfid The sfid param.
     * @param duration The video duration param.
     */
    public void sendSchedulerAdPrerollPlanCall(String csid, String caid, String afid, String sfid, int duration) {
        // Both plan-call overloads share this action. Receivers tell them apart by which extras
        // are present: the four ids here, or the OAS tag in the other overload.
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL");
        intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CSID", csid);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_CAID", caid);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_AFID", afid);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_SFID", sfid);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION", duration);
        sendBroadcast(intent);
    }

    /**
     * The same as {@link FtvPlayerBroadcaster#sendSchedulerAdPrerollPlanCall(String, String, String, String, int)} but with a tag param.
     * @param tagOas The OAS tag.
     * @param duration The video duration.
     */
    public void sendSchedulerAdPrerollPlanCall(String tagOas, int duration) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SCHEDULER_AD_PREROLL_PLAN_CALL");
        intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_TAG_OAS", tagOas);
        intent.putExtra("fr.telrobex.player.EXTRA_AD_PLAN_CALL_DURATION", duration);
        sendBroadcast(intent);
    }


    /**
     * @param eType The current Estat E Type (name of the event).
     * @param data The tracking data to send to ESTAT.
     */
    public void sendPlayerEStatEventTracked(Estat eType, String data) {
        // The payload goes under the tracking-data key and the event type under the extra-data
        // key. Receivers must read them in that order.
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_ESTAT_EVENT_TRACKED");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_TRACKING_DATA", data);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_TRACKING_EXTRA_DATA", eType);
        sendBroadcast(intent);
    }

    public void sendPlayerShowAdClickThrough(String clickThroughUrl) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_SHOW_AD_CLICKTHROUGH");
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_AD_CLICK_THROUGH_URL", clickThroughUrl);
        sendBroadcast(intent);
    }

    /**
     * Send a new broadcast with the new player {@link FtvPlayerException}.
     * @param error The new player exception (Listener onPlayerError).
     * @param currentVideo The current video (can be null).
     */
    public void sendPlayerOnError(FtvPlayerException error, FtvVideo currentVideo) {
        // The error must not be null, because its getters are called without a check. Only the
        // video is optional.
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_ON_ERROR");
        if (currentVideo != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", currentVideo);
        }
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", error.getErrorCode());
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE", error.getMessage());
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_DETAILS", error.getErrorDetails());
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_STACKTRACE", error.getErrorStackTrace());
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_RETRY", error.canRetry());
        sendBroadcast(intent);

        // The full details and stack trace are also written to the warning log after the
        // broadcast.
        Log.w(LOG_TAG, "FtvPlayerError " + error.getErrorCode() + " - " + error.getMessage() + "\n" + error.getErrorDetails() + "\n" + error.getErrorStackTrace());
    }

    /**
     * Send a new broadcast with the new player {@link DisplayMode} (automatic change (not user interaction) too).
     * @param displayMode The new player display mode (from listener).
     */
    public void sendPlayerOnDisplayModeChange(DisplayMode displayMode) {
        // A change reported without a flag counts as not manual.
        sendPlayerOnDisplayModeChange(displayMode, false);
    }

    /**
     * Send a new broadcast with the new player {@link DisplayMode} (automatic change (not user interaction) too).
     * @param displayMode The new player display mode (from listener).
     * @param manually Flag to know if the display mode has been change manually or not.
     */
    public void sendPlayerOnDisplayModeChange(DisplayMode displayMode, boolean manually) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_ON_DISPLAY_MODE_CHANGE");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE", displayMode);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_DISPLAY_MODE_FORCED", manually);
        sendBroadcast(intent);
    }

    /**
     * Ask the player to retry the live stream.
     */
    public void sendRetryLive() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_RETRY_LIVE");
        sendBroadcast(intent);
    }

    /**
     * Notify that the player UI controls are shown.
     */
    public void sendPlayerUiControlIsShown() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_SHOWN");
        sendBroadcast(intent);
    }

    /**
     * Notify that the player UI controls are hidden.
     */
    public void sendPlayerUiControlIsHidden() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_UI_CONTROLL_IS_HIDDEN");
        sendBroadcast(intent);
    }

    /**
     * The player start to buffer the media video or audio.
     */
    public void sendPlayerBufferingStart() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_BUFFERING_START");
        sendBroadcast(intent);
    }

    /**
     * The player stop to buffer the media video or audio.
     */
    public void sendPlayerBufferingEnd() {
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_BUFFERING_END");
        sendBroadcast(intent);
    }

    /**
     * The player video title changed.
     * @param videoTitle The new title.
     */
    public void sendPlayerVideoTitleUpdate(String videoTitle) {
        // Receivers must match this action string exactly as it is spelled.
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_VIDEO_TITLE_UDAPTE");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_VIDEO_TITLE", videoTitle);
        sendBroadcast(intent);
    }

    /**
     * The player background changed.
     * @param transition Whether the change uses a transition.
     * @param imageUrl The new image URL to set.
     */
    public void sendPlayerBackgroundUpdate(boolean transition, String imageUrl) {
        // The background update goes out under the PREVIEW action name, not a BACKGROUND one.
        Intent intent = new Intent("fr.telrobex.player.ACTION_PLAYER_PREVIEW_UDAPTE");
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_URL", imageUrl);
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_BACKGROUND_IMAGE_TRANSITION", transition);
        sendBroadcast(intent);
    }

    /**
     * A null video sends nothing. Otherwise the wrapper and the fields of its inner video are both
     * attached.
     */
    public void sendVideoStarted(FtvVideo ftvVideo) {
        if (ftvVideo != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_STARTED");
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
            putVideoExtraData(intent, ftvVideo.getVideo());
            sendBroadcast(intent);
        }
    }

    public void sendNewVideoSet(FtvVideo ftvVideo) {
        if (ftvVideo != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_NEW_VIDEO_SET");
            intent.putExtra("fr.telrobex.player.EXTRA_FTV_VIDEO", ftvVideo);
            sendBroadcast(intent);
        }
    }

    /**
     * The player finished preparing the video.
     * @param video The started {@link Video}.
     * @param playWhenReady If the player will start to play the video automaticaly.
     */
    public void sendVideoPlayingStarted(Video video, boolean playWhenReady, int positionSec, TrackFormat currentAudioTrack, TrackFormat currentSubtitlesTrack) {
        if (video != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_PLAYING_STARTED");
            putVideoExtraData(intent, video);
            // The duration key is filled from the video by putVideoExtraData.
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", positionSec);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_STARTED_PLAY_WHEN_READY", playWhenReady);
            if (currentAudioTrack != null) {
                intent.putExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT", currentAudioTrack);
            }
            if (currentSubtitlesTrack != null) {
                intent.putExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT", currentSubtitlesTrack);
            }
            sendBroadcast(intent);
        }
    }

    /**
     * The player ends to play the video.
     */
    public void sendVideoPlayingCompleted(Video video) {
        if (video != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_PLAYING_COMPLETED");
            putVideoExtraData(intent, video);
            sendBroadcast(intent);
        }
    }

    /**
     * The video is paused.
     * @param video The paused {@link Video}.
     * @param pauseCause The pause cause.
     */
    public void sendVideoIsPaused(final Video video, int pauseCause, int positionInSeconde, boolean isSequential) {
        if (video != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_IS_PAUSED");
            putVideoExtraData(intent, video);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", positionInSeconde);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ON_PAUSE_CAUSE_BY", pauseCause);
            // The caller chooses the delivery mode here: queued when isSequential is true,
            // immediate otherwise.
            sendBroadcast(intent, isSequential);
        }
    }

    /**
     * The video is resumed.
     * @param video The {@link Video} to resume.
     * @param positionInSeconde The position is seconds.
     */
    public void sendVideoIsResumed(final Video video, int positionInSeconde) {
        if (video != null) {
            Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_IS_RESUMED");
            putVideoExtraData(intent, video);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", positionInSeconde);
            sendBroadcast(intent);
        }
    }

    /**
     * The video is stopped.
     * @param video The {@link Video} to stop (can be null).
     * @param stopCause The stop cause.
     * @param positionInSeconde The position is seconds.
     */
    public void sendVideoIsStop(final Video video, int stopCause, int positionInSeconde) {
        // A stop is always broadcast, even with no video. In that case only position and cause are
        // attached.
        Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_IS_STOP");
        if (video != null) {
            putVideoExtraData(intent, video);
        }
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", positionInSeconde);
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ON_STOP_CAUSE_BY", stopCause);
        // This is always delivered synchronously, so receivers run before this method returns.
        sendBroadcast(intent, false);
    }

    /**
     * Player is playing, we refresh the seekBar value.
     * @param video The {@link Video}.
     * @param progress The video seekBar progress.
     */
    public void sendVideoPositionUpdated(Video video, int progress) {
        // A countdown of 0 makes receivers see the ad countdown as unknown.
        sendVideoPositionUpdated(video, progress, 0);
    }

    /**
     * Player is playing, we refresh the seekBar value.
     * @param progress The video seekBar progress.
     * @param adCountdownDuration Ad countdown (if playing) in seconds.
     */
    public void sendVideoPositionUpdated(int progress, int adCountdownDuration) {
        // With no video, only the position and countdown extras are sent.
        sendVideoPositionUpdated(null, progress, adCountdownDuration);
    }

    /**
     * Player is playing, we refresh the seekBar value.
     * @param video The {@link Video} to update.
     * @param progress The video seekBar progress.
     * @param adCountdownDuration Ad countdown (if playing) in seconds.
     */
    public void sendVideoPositionUpdated(Video video, int progress, int adCountdownDuration) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED");
        if (video != null) {
            putVideoExtraData(intent, video);
        }
        // The progress is in milliseconds, rounded to the nearest second, so 2999 ms gives 3.
        intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_POSITION_SEC", Math.round(progress / 1000f));
        // A countdown of zero or less is not sent as a number. The unknown flag is set instead, so
        // receivers should check that flag first.
        if (adCountdownDuration > 0) {
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_DURATION_SEC", adCountdownDuration);
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN", false);
        } else {
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_ADS_COUNTDOWN_UNKNOWN", true);
        }
        sendBroadcast(intent);
    }

    /**
     * User select a new subTitles language (include the 'desactivate' subTitles).
     * @param subTitlesTrack currently Selected subtitles.
     */
    public void sendSubtitlesTrackSelected(TrackFormat subTitlesTrack) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SUBTITLES_TRACK_SELECTED");
        // A null track leaves the extra out, so receivers read no format from the intent.
        if (subTitlesTrack != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_FORMAT", subTitlesTrack);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the subTitles tracks data detected on the extracted video url.
     * @param subTitlesTracks Subtitles tracks detected.
     */
    public void sendSubtitlesTracksDetected(ArrayList<TrackFormat> subTitlesTracks) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SUBTITLES_TRACK_DETECTED");
        // A null list and an empty list both send the action with no list extra, so receivers
        // cannot tell them apart.
        if (subTitlesTracks != null && !subTitlesTracks.isEmpty()) {
            intent.putParcelableArrayListExtra("fr.telrobex.player.EXTRA_SUBTITLES_TRACK_CODES_LIST", subTitlesTracks);
        }
        sendBroadcast(intent);
    }

    /**
     * User select a new audio language.
     * @param audioTrack currently Selected audio codec.
     */
    public void sendAudioTrackSelected(TrackFormat audioTrack) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_AUDIO_TRACK_SELECTED");
        if (audioTrack != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_FORMAT", audioTrack);
        }
        sendBroadcast(intent);
    }

    /**
     * Broadcast the audio tracks data detected on the extracted video url.
     * @param audioTracks Audio tracks detected.
     */
    public void sendAudioTracksDetected(ArrayList<TrackFormat> audioTracks) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_AUDIO_TRACK_DETECTED");
        // As with subtitles, null and empty lists both send no list extra.
        if (audioTracks != null && !audioTracks.isEmpty()) {
            intent.putParcelableArrayListExtra("fr.telrobex.player.EXTRA_AUDIO_TRACK_CODES_LIST", audioTracks);
        }
        sendBroadcast(intent);
    }

    /**
     * Notify all modules when the spriteSheet has been updated.
     * @param spriteSheetList The new spriteSheet (can be empty of null).
     */
    public void sendSpriteSheetUpdated(String[] spriteSheetList) {
        Intent intent = new Intent("fr.telrobex.player.ACTION_SPRITE_SHEET_LIST_UPDATED");
        // Null and empty arrays both send the action without the list extra.
        if (spriteSheetList != null && spriteSheetList.length > 0) {
            intent.putExtra("fr.telrobex.player.EXTRA_SPRITE_SHEET_LIST", spriteSheetList);
        }
        sendBroadcast(intent);
    }

    public void sendCustomBroadcast(final String action) {
        // Custom broadcasts are queued by default.
        sendCustomBroadcast(action, true);
    }

    /**
     * Create a broadcast with custom action.
     * The player UUID is added into the broadcast for extern modules.
     * @param action The name of the action.
     * @param sequential If true the broadcast is sent asynchronously, otherwise synchronously.
     */
    public void sendCustomBroadcast(final String action, boolean sequential) {
        sendCustomBroadcast(action, null, sequential);
    }

    public void sendCustomBroadcast(final String action, Bundle extras) {
        sendCustomBroadcast(action, extras, true);
    }

    /**
     * Create a broadcast with custom action with bundle extras send into.
     * The player UUID is added into the broadcast for extern modules.
     * @param action The name of the action.
     * @param sequential If true the broadcast is sent asynchronously, otherwise synchronously.
     */
    public void sendCustomBroadcast(final String action, Bundle extras, boolean sequential) {
        // Caller extras are copied first. The player uuid is added afterwards in sendBroadcast, so
        // an extras entry under the uuid key is replaced.
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent, sequential);
    }

    /**
     * Add extra data from a video to the broadcast sended for the current player state.
     * @param intent The intent send to receiver.
     * @param video The current video.
     */
    private void putVideoExtraData(Intent intent, Video video) {
        if (video != null) {
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_UNIQUE_ID", video.getUUID());
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_VIDEO_PATH", video.getVideoPath());
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_DURATION_SEC", video.getDuration());
            intent.putExtra("fr.telrobex.player.EXTRA_MEDIA_IS_LIVE", video.isLive());
        }
    }

    /**
     * Broadcast the event to all modules (send it asynchronously).
     * @param intent The Intent to broadcast.
     */
    private void sendBroadcast(Intent intent) {
        // Queued delivery is the default for every built-in event except those that pass an
        // explicit mode.
        sendBroadcast(intent, true);
    }

    /**
     * Broadcast the event to all modules.
     * @param intent The Intent to broadcast.
     * @param sequential If true the broadcast is sent asynchronously, otherwise synchronously.
     */
    private void sendBroadcast(Intent intent, boolean sequential) {
        // Skip logging the frequent position updates.
        if (!"fr.telrobex.player.ACTION_MEDIA_POSITION_UPDATED".equals(intent.getAction())) {
            Log.i(LOG_TAG, intent.getAction());
        }

        // The uuid is added to every intent, including custom ones, so receivers shared by several
        // players can filter on it.
        intent.putExtra("fr.telrobex.player.EXTRA_PLAYER_UUID", mPlayerUUID);
        if (sequential) {
            // sendBroadcast queues the intent for the main thread and returns at once.
            // sendBroadcastSync runs matching receivers on the calling thread before returning, so
            // they see the event right away.
            mBroadcastManager.sendBroadcast(intent);
        } else {
            mBroadcastManager.sendBroadcastSync(intent);
        }
    }

}
