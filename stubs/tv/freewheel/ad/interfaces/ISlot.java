// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.interfaces.ISlot), written from the player's FreeWheelManager.
package tv.freewheel.ad.interfaces;

import java.util.ArrayList;

import tv.freewheel.ad.AdInstance;

/**
 * A slot of ads at one time position of the content.
 */
public interface ISlot {

    String getCustomId();

    int getType();

    int getTimePositionClass();

    double getTotalDuration();

    double getPlayheadTime();

    ArrayList<AdInstance> getAdInstances();

    void play();

    void pause();

    void resume();

    void stop();

    void preload();
}
