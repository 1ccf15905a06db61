/*
 * Wraps each android.util.Log call behind the static threshold sLogLevel. A message is passed on
 * only when its priority constant is greater than or equal to that threshold; otherwise the method
 * returns -1 without logging. The threshold starts at ASSERT, which is above ERROR in
 * android.util.Log, so at that value every method here returns -1.
 */
package fr.telrobex.player.util.logger;

public abstract class Log {

    /**
     * Minimum priority a message needs to be forwarded; each method compares its own fixed level
     * against this value.
     */
    private static int sLogLevel = android.util.Log.ASSERT;

    public static int v(String tag, String msg) {
        // Example: VERBOSE (2) >= ASSERT (7) is false, so the else branch returns -1.
        if (android.util.Log.VERBOSE >= sLogLevel) {
            return android.util.Log.v(tag, msg);
        } else {
            return -1;
        }
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (android.util.Log.VERBOSE >= sLogLevel) {
            return android.util.Log.v(tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int d(String tag, String msg) {
        if (android.util.Log.DEBUG >= sLogLevel) {
            return android.util.Log.d(tag, msg);
        } else {
            return -1;
        }
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (android.util.Log.DEBUG >= sLogLevel) {
            return android.util.Log.d(tag, msg, tr);
        } else {
            return -1;
        }
    }

    public static int i(String tag, String msg) {
        if (android.util.Log.INFO >= sLogLevel) {
            return android.util.Log.i(tag, msg);
        } else {
            return -1;
        }
    }

    public static int w(String tag, String msg) {
        if (android.util.Log.WARN >= sLogLevel) {
            return android.util.Log.w(tag, msg);
        } else {
            return -1;
        }
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (android.util.Log.WARN >= sLogLevel) {
            return android.util.Log.w(tag, msg, tr);
        } else {
            return -1;
        }
    }

    /**
     * Logs only the throwable, with no message text, under the WARN check.
     */
    public static int w(String tag, Throwable tr) {
        if (android.util.Log.WARN >= sLogLevel) {
            return android.util.Log.w(tag, tr);
        } else {
            return -1;
        }
    }

    /**
     * The only ERROR variant here; it requires a throwable argument.
     */
    public static int e(String tag, String msg, Throwable tr) {
        if (android.util.Log.ERROR >= sLogLevel) {
            return android.util.Log.e(tag, msg, tr);
        } else {
            return -1;
        }
    }
}
