/*
 * Formats a count of seconds as a clock string.
 */
package fr.telrobex.player.util;

import java.util.Formatter;
import java.util.Locale;

/**
 * Helpful class for handling time
 *
 */
public abstract class TimeUtil {

    /*
     * Hours:Minutes:Seconds formatting
     */
    public static String formatTime(int seconds) {
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;
        Formatter formatter = new Formatter(Locale.getDefault());
        // The hours field appears only when nonzero: 3725 gives "1:02:05", while 125 gives
        // "02:05".
        String time = (h > 0) ? formatter.format("%d:%02d:%02d", h, m, s).toString() : formatter.format("%02d:%02d", m, s).toString();
        formatter.close();
        return time;
    }
}
