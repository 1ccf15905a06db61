/*
 * register builds an IntentFilter from getActionFilter and registers this receiver with the
 * LocalBroadcastManager of the stored context. unregister removes it, and the isRegister flag
 * makes repeated calls to either harmless. Subclasses supply the actions and override
 * onPlayerReceive; onReceive itself only filters intents by player.
 */
package fr.telrobex.player.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the local broadcasts of one player: only the intents carrying its player UUID reach
 * {@link #onPlayerReceive(Context, Intent)}.
 */
public abstract class FtvPlayerBroadcastReceiver extends BroadcastReceiver {

    private final Context mContext;
    private final String mPlayerUUID;
    /**
     * Written only under the lock in register and unregister; isRegister() reads it without the
     * lock.
     */
    private boolean isRegister;

    public FtvPlayerBroadcastReceiver(Context context, String playerUUID) {
        mContext = context;
        mPlayerUUID = playerUUID;
    }

    /**
     * @return The actions this receiver listens to.
     */
    public abstract String[] getActionFilter();

    /**
     * Called for the intents of this receiver's player only.
     */
    public void onPlayerReceive(Context context, Intent intent) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isPlayerConcerned(intent)) {
            onPlayerReceive(context, intent);
        }
    }

    protected boolean isPlayerConcerned(Intent intent) {
        // A receiver built with a null UUID matches no intent, and an intent without the extra
        // never matches.
        return intent != null && mPlayerUUID != null
                && mPlayerUUID.equals(intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_UUID"));
    }

    public synchronized void register() {
        // With a null context nothing is registered and the flag stays false, so unregister then
        // does nothing as well.
        if (!isRegister && mContext != null) {
            IntentFilter filter = new IntentFilter();
            // getActionFilter is called again on each registration, so its result may differ from
            // one register to the next.
            for (String action : getActionFilter()) {
                filter.addAction(action);
            }
            LocalBroadcastManager.getInstance(mContext).registerReceiver(this, filter);
            isRegister = true;
        }
    }

    public synchronized void unregister() {
        if (isRegister) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            isRegister = false;
        }
    }

    public boolean isRegister() {
        return isRegister;
    }
}
