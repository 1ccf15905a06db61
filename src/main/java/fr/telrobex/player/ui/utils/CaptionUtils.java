/*
 * Stores one chosen track in a named shared-preferences file and reads it back. The read and write
 * pair works as a small codec over the keys "selected", "id" and "lang". The public methods apply
 * it to the subtitles file, and MultiAudioUtils reuses it for its own file.
 */
package fr.telrobex.player.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.exoplayer2.ui.SubtitleView;

import fr.telrobex.player.core.video.TrackFormat;

/**
 * The subtitles' style, and the subtitles track the user chose, kept in shared preferences
 * (none means subtitles off).
 */
public abstract class CaptionUtils {

    /**
     * Both the subtitles and the audio choice use the same keys, so only this file name keeps them
     * apart.
     */
    private static final String SUBTITLES_DATA_CACHE = "fr.telrobex.player.subtitles.data";

    /**
     * Applies the system's caption style and text size to the view.
     */
    public static void configureSubtitleView(Context context, SubtitleView subtitleView) {
        subtitleView.setUserDefaultStyle();
        subtitleView.setUserDefaultTextSize();
    }

    public static TrackFormat getSelectedTrack(Context context) {
        return read(context.getSharedPreferences(SUBTITLES_DATA_CACHE, Context.MODE_PRIVATE));
    }

    public static void recordSelectedTrack(Context context, TrackFormat trackFormat) {
        write(context.getSharedPreferences(SUBTITLES_DATA_CACHE, Context.MODE_PRIVATE), trackFormat);
    }

    static TrackFormat read(SharedPreferences preferences) {
        // The "selected" flag tells an explicit choice apart from an empty file, so a track whose
        // id and language are both null still reads back as a track.
        if (!preferences.getBoolean("selected", false)) {
            return null;
        }
        return new TrackFormat(preferences.getString("id", null), preferences.getString("lang", null));
    }

    static void write(SharedPreferences preferences, TrackFormat trackFormat) {
        // Clearing first means that writing null leaves the file empty, so read then returns null
        // instead of the previous track.
        SharedPreferences.Editor editor = preferences.edit().clear();
        if (trackFormat != null) {
            editor.putBoolean("selected", true).putString("id", trackFormat.getId()).putString("lang", trackFormat.getLang());
        }
        // commit applies the change synchronously, so a read right after it sees the new values.
        editor.commit();
    }
}
