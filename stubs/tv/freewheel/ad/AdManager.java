// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.AdManager), written from the player's FreeWheelManager: its contexts' requests return no ads.
package tv.freewheel.ad;

import android.content.Context;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public final class AdManager implements IAdManager {

    private static AdManager instance;

    private int networkId;

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }
}
