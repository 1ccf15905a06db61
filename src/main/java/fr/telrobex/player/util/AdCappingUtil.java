package fr.telrobex.player.util;

import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.util.logger.Log;

/**
 * Utility class to manage shared preferences data to allow a delay between several preroll ads
 *
 */
public abstract class AdCappingUtil {

    private static final String LOG_TAG = AdCappingUtil.class.getSimpleName();

    private static final String AD_CAPPING_DATA_CACHE = "fr.telrobex.player.ad.capping.data";
    private static final String LAST_AD_PLAYED_KEY = "fr.telrobex.player.pref.ad.capping.lastAdPlayedDate";

    /**
     * Save current time when an ad is played
     * @param context Context to access to shared preferences
     */
    public static void recordLastAdPlayed(Context context) {
        try {
            // A null context returns here before any preference access, so clearData is never
            // reached with null from this path.
            if (context == null) {
                Log.w(LOG_TAG, "Cannot saved data, context is null.");
                return;
            }
            // When capping is disabled nothing is written, so any timestamp saved earlier is kept
            // as it was.
            if (!FtvPlayerConfiguration.getInstance().isAdCappingEnabled()) {
                Log.v(LOG_TAG, "--> recordLastAdPlayed disabled. Capping is disabled in FtvPlayerConfiguration.");
                return;
            }
            Log.v(LOG_TAG, "--> recordLastAdPlayed.");
            SharedPreferences sharedPref = context.getSharedPreferences(AD_CAPPING_DATA_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Wall-clock milliseconds, so a later change of the device clock shifts the apparent
            // delay since the last ad.
            editor.putLong(LAST_AD_PLAYED_KEY, System.currentTimeMillis());
            editor.commit();
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error while saving last ad played timestamp, clear saved data.", e);
            // Any failure wipes the whole capping file rather than leaving a partly written value.
            clearData(context);
        }
    }
    /**
     * Clear all ad capping data
     * @param context Context to access to shared preferences
     */
    public static void clearData(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(AD_CAPPING_DATA_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Removes every key in the capping file, not only the last-ad timestamp; a null
            // context throws here and is only logged.
            editor.clear();
            editor.commit();
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error while clearing saved data.", e);
        }
    }
}
