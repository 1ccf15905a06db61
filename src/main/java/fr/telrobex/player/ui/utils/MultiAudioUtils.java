package fr.telrobex.player.ui.utils;

import android.content.Context;

import fr.telrobex.player.core.video.TrackFormat;

/**
 * The audio track the user chose, kept in shared preferences like the subtitles track.
 */
public abstract class MultiAudioUtils {

    private static final String AUDIO_DATA_CACHE = "fr.telrobex.player.audio.data";

    public static TrackFormat getSelectedTrack(Context context) {
        return CaptionUtils.read(context.getSharedPreferences(AUDIO_DATA_CACHE, Context.MODE_PRIVATE));
    }

    public static void recordSelectedTrack(Context context, TrackFormat trackFormat) {
        CaptionUtils.write(context.getSharedPreferences(AUDIO_DATA_CACHE, Context.MODE_PRIVATE), trackFormat);
    }
}
