package fr.telrobex.player.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import fr.telrobex.player.util.logger.Log;

/**
 * Basic broadcast receiver with a flag to avoid to register the receiver twice.
 * @see BroadcastReceiver
 */
public abstract class FlagedBroadcastReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = "FlagedBroadcastReceiver";

    /**
     * Flag to manage broadcast receiver lifecycle.
     */
    protected boolean isRegister;

    /**
     * The Android Context.
     */
    private final Context mContext;

    /**
     * Constructor.
     * @param context The Android Context.
     */
    public FlagedBroadcastReceiver(Context context) {
        isRegister = false;
        // The application context keeps no activity alive through this receiver, and register and
        // unregister both go through it. A null context fails here with a NullPointerException.
        mContext = context.getApplicationContext();
    }

    /**
     * Register the BroadcastReceiver.
     * @param filter The intent filter.
     */
    public void register(IntentFilter filter) {
        try {
            synchronized (this) {
                if (!isRegister) {
                    // The flag is set only after registration succeeds. If registerReceiver
                    // throws, the error is only logged and the flag stays false, so a later call
                    // tries again.
                    mContext.registerReceiver(this, filter);
                    isRegister = true;
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when registering broadcast receiver.", e);
        }
    }

    /**
     * Unregister the BroadcastReceiver.
     */
    public void unregister() {
        try {
            synchronized (this) {
                if (isRegister) {
                    // If unregisterReceiver throws, the error is only logged and the flag stays
                    // true.
                    mContext.unregisterReceiver(this);
                    isRegister = false;
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when unregistering broadcast receiver.", e);
        }
    }

}
