// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.interfaces.IConstants), written from the player's FreeWheelManager.
package tv.freewheel.ad.interfaces;

/**
 * Names of events, event data keys and parameters, and the values of states and types.
 */
public interface IConstants {

    String PARAMETER_CLICK_DETECTION();

    int PARAMETER_LEVEL_GLOBAL();

    String INFO_KEY_CUSTOM_ID();

    String INFO_KEY_AD_ID();

    String INFO_KEY_ERROR_CODE();

    String INFO_KEY_ERROR_INFO();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_ADINSTANCE();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_ERROR();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_SLOT_PRELOADED();

    String EVENT_AD_PAUSE();

    String EVENT_AD_RESUME();

    String EVENT_AD_IMPRESSION();

    String EVENT_AD_BUFFERING_START();

    String EVENT_AD_BUFFERING_END();

    String EVENT_AD_CLICK();

    String EVENT_TYPE_CLICK();

    String ADUNIT_PREROLL();

    String ADUNIT_MIDROLL();

    int ID_TYPE_CUSTOM();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

    int TIME_POSITION_CLASS_PREROLL();

    int TIME_POSITION_CLASS_MIDROLL();

    int ACTIVITY_STATE_RESUME();

    int ACTIVITY_STATE_PAUSE();

    int VIDEO_STATE_PLAYING();

    int VIDEO_STATE_PAUSED();

    int VIDEO_STATE_STOPPED();

    int VIDEO_STATE_COMPLETED();
}
