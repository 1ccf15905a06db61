// Stand-in for the FreeWheel ad SDK (the context behind tv.freewheel.ad.interfaces.IAdContext): every request completes with no slots.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;

/**
 * Answers each request, later on the main looper, with a successful request-complete event and no slots, so no ad
 * ever plays.
 */
final class AdContext implements IAdContext {

    private static final IConstants CONSTANTS = new Constants();

    private final Map<String, List<IEventListener>> listeners = new HashMap<>();

    /**
     * Ignored here, as are the video display base, parameters and the activity and video states
     * below.
     */
    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public IConstants getConstants() {
        return CONSTANTS;
    }

    @Override
    public void registerVideoDisplayBase(FrameLayout videoDisplayBase) {
    }

    @Override
    public void setParameter(String name, String value, int level) {
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    @Override
    public void removeEventListener(String eventType, IEventListener listener) {
        final List<IEventListener> list = listeners.get(eventType);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Ignores the configuration and the timeout and makes no network call, unlike FreeWheel, which
     * sends the request to its ad server; here a success event is always posted to the main
     * looper, never an error.
     */
    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutInSeconds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> data = new HashMap<>();
                data.put(CONSTANTS.INFO_KEY_SUCCESS(), "true");
                dispatch(CONSTANTS.EVENT_REQUEST_COMPLETE(), data);
            }
        });
    }

    private void dispatch(final String type, final Map<String, Object> data) {
        final List<IEventListener> list = listeners.get(type);
        if (list == null) {
            return;
        }
        final IEvent event = new IEvent() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public Map<String, Object> getData() {
                return data;
            }
        };
        // A copy, as a listener may remove listeners
        for (IEventListener listener : new ArrayList<>(list)) {
            listener.run(event);
        }
    }

    /**
     * Always an empty list in this stub, unlike FreeWheel, which gives the slots from the ad
     * server's answer.
     */
    @Override
    public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
        return new ArrayList<>();
    }

    /**
     * Always null in this stub, as no request ever yields slots.
     */
    @Override
    public ISlot getSlotByCustomId(String customId) {
        return null;
    }

    @Override
    public void setActivityState(int activityState) {
    }

    @Override
    public void setVideoState(int videoState) {
    }

    private static final class Constants implements IConstants {

        @Override public String PARAMETER_CLICK_DETECTION() { return "clickDetection"; }

        @Override public int PARAMETER_LEVEL_GLOBAL() { return 0; }

        @Override public String INFO_KEY_CUSTOM_ID() { return "customId"; }

        @Override public String INFO_KEY_AD_ID() { return "adId"; }

        @Override public String INFO_KEY_ERROR_CODE() { return "errorCode"; }

        @Override public String INFO_KEY_ERROR_INFO() { return "errorInfo"; }

        @Override public String INFO_KEY_SUCCESS() { return "success"; }

        @Override public String INFO_KEY_ADINSTANCE() { return "adInstance"; }

        @Override public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }

        @Override public String EVENT_ERROR() { return "error"; }

        @Override public String EVENT_SLOT_STARTED() { return "slotStarted"; }

        @Override public String EVENT_SLOT_ENDED() { return "slotEnded"; }

        @Override public String EVENT_SLOT_PRELOADED() { return "slotPreloaded"; }

        @Override public String EVENT_AD_PAUSE() { return "adPause"; }

        @Override public String EVENT_AD_RESUME() { return "adResume"; }

        @Override public String EVENT_AD_IMPRESSION() { return "adImpression"; }

        @Override public String EVENT_AD_BUFFERING_START() { return "adBufferingStart"; }

        @Override public String EVENT_AD_BUFFERING_END() { return "adBufferingEnd"; }

        @Override public String EVENT_AD_CLICK() { return "adClick"; }

        @Override public String EVENT_TYPE_CLICK() { return "click"; }

        @Override public String ADUNIT_PREROLL() { return "preroll"; }

        @Override public String ADUNIT_MIDROLL() { return "midroll"; }

        @Override public int ID_TYPE_CUSTOM() { return 1; }

        @Override public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 1; }

        @Override public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }

        @Override public int TIME_POSITION_CLASS_PREROLL() { return 1; }

        @Override public int TIME_POSITION_CLASS_MIDROLL() { return 2; }

        @Override public int ACTIVITY_STATE_RESUME() { return 1; }

        @Override public int ACTIVITY_STATE_PAUSE() { return 2; }

        @Override public int VIDEO_STATE_PLAYING() { return 1; }

        @Override public int VIDEO_STATE_PAUSED() { return 2; }

        @Override public int VIDEO_STATE_STOPPED() { return 3; }

        @Override public int VIDEO_STATE_COMPLETED() { return 4; }
    }
}
