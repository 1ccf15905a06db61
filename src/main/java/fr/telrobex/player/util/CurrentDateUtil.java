package fr.telrobex.player.util;

import android.content.Context;
import android.content.SharedPreferences;

import fr.telrobex.player.util.logger.Log;

import java.util.Date;

/**
 * Utility class to manage shared preferences data to sync current date only once every 10min
 *
 */
public abstract class CurrentDateUtil {

    private static final String LOG_TAG = CurrentDateUtil.class.getSimpleName();

    private static final String CURRENT_DATE_DATA_CACHE = "fr.telrobex.player.current.date";
    private static final String CURRENT_DATE_VALUE_KEY = "fr.telrobex.player.current.date.value.key";
    private static final String CURRENT_DATE_EXPIRATION_DATE_KEY = "fr.telrobex.player.current.date.expiration.key";

    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private static final long DELAY_BEFORE_RESYNC = 10 * 60 * 1000;

    /**
     * Get current date and time
     * @param context Context to access to shared preferences
     * @return Actual current date and time
     */
    public static Date getCurrentDate(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(CURRENT_DATE_DATA_CACHE, Context.MODE_PRIVATE);
            // Falls back to the device clock when nothing was synced or the ten-minute window has
            // passed; a missing expiration reads as 0 and also falls back.
            if (!sharedPref.contains(CURRENT_DATE_VALUE_KEY) || (sharedPref.getLong(CURRENT_DATE_EXPIRATION_DATE_KEY, 0) <= System.currentTimeMillis())) {
                Log.v(LOG_TAG, "<-- No current date saved, return System current date.");
                return new Date(System.currentTimeMillis());
            }
            long savedCurrentDateMsec = sharedPref.getLong(CURRENT_DATE_VALUE_KEY, 0);
            // A stored zero is treated as corrupt and goes through the clear-and-fallback path.
            if (savedCurrentDateMsec != 0) {
                // Expiration is syncTime + DELAY, so this adds the time elapsed since the sync.
                // Example: server time 1000000 saved at device time 5000 gives expiration 605000;
                // at device time 65000 the result is 1000000 + 600000 + 65000 - 605000 = 1060000.
                savedCurrentDateMsec += DELAY_BEFORE_RESYNC + System.currentTimeMillis() - sharedPref.getLong(CURRENT_DATE_EXPIRATION_DATE_KEY, 0);
                Log.v(LOG_TAG, "<-- Returning saved current date : " + new Date(savedCurrentDateMsec));
                return new Date(savedCurrentDateMsec);
            }
            else {
                throw new Exception("Error, saved current time in ms is 0");
            }
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error while getting current date, clear saved data and return System current date.", e);
            // A null context also lands here; clearing then fails quietly and the device time is
            // still returned.
            clearData(context);
            return new Date(System.currentTimeMillis());
        }
    }

    /**
     * Save the new expiration time and received current date from the webservice
     * @param context      Context to access to shared preferences
     * @param currentDate Current time received by WS
     */
    public static void syncCurrentDate(Context context, long currentDate) {

        try {
            Log.v(LOG_TAG, "--> syncCurrentDate.");
            SharedPreferences sharedPref = context.getSharedPreferences(CURRENT_DATE_DATA_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(CURRENT_DATE_VALUE_KEY, currentDate);
            // Validity is measured on the device clock, so changing that clock shortens or extends
            // the window.
            editor.putLong(CURRENT_DATE_EXPIRATION_DATE_KEY, System.currentTimeMillis() + DELAY_BEFORE_RESYNC);
            editor.commit();
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error while saving current date, clear saved data.", e);
            clearData(context);
        }
    }

    /**
     * Clear current date data
     * @param context Context to access to shared preferences
     */
    private static void clearData(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(CURRENT_DATE_DATA_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.commit();
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Error while clearing saved data.", e);
        }
    }
}
