/*
 * Debug logging under the tag "Estat", silent until setLog(true); the volatile flag makes a change
 * visible to every thread.
 */
package fr.evdevio.mesure.library.android.internal.util;

import android.util.Log;

public class Logger {

    private static volatile boolean active;

    public static void setLog(boolean active) {
        Logger.active = active;
    }

    public static void log(String message) {
        if (active) {
            Log.d("Estat", message);
        }
    }
}
