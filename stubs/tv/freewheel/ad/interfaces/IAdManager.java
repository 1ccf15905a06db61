// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.interfaces.IAdManager), written from the player's FreeWheelManager.
package tv.freewheel.ad.interfaces;

public interface IAdManager {

    void setNetwork(int networkId);

    IAdContext newContext();
}
