// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.AdInstance), written from the player's FreeWheelManager; this stand-in never makes one.
package tv.freewheel.ad;

import java.util.ArrayList;

import tv.freewheel.ad.interfaces.ISlot;

/**
 * One ad of a slot.
 */
public abstract class AdInstance {

    public abstract ISlot getSlot();

    /**
     * @return the URLs to call back for the given event, for instance the click-through URLs
     */
    public abstract ArrayList<String> getEventCallbackURLs(String eventName, String eventType);
}
