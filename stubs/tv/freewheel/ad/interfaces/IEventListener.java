// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.interfaces.IEventListener), written from the player's FreeWheelManager.
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    void run(IEvent event);
}
