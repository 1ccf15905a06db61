// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.interfaces.IEvent), written from the player's FreeWheelManager.
package tv.freewheel.ad.interfaces;

import java.util.Map;

public interface IEvent {

    String getType();

    /**
     * @return the event's values, under the IConstants INFO_KEY_* keys
     */
    Map<String, Object> getData();
}
