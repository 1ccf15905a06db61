// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.interfaces.IAdContext), written from the player's FreeWheelManager.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

/**
 * One ad session: its request, the slots it returned and the listeners of its events.
 */
public interface IAdContext {

    void setActivity(Activity activity);

    IConstants getConstants();

    void registerVideoDisplayBase(FrameLayout videoDisplayBase);

    void setParameter(String name, String value, int level);

    void addEventListener(String eventType, IEventListener listener);

    void removeEventListener(String eventType, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutInSeconds);

    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    ISlot getSlotByCustomId(String customId);

    void setActivityState(int activityState);

    void setVideoState(int videoState);
}
