// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.request.config.TemporalSlotConfiguration), written from the player's FreeWheelManager.
package tv.freewheel.ad.request.config;

/**
 * A slot asked for at a time position of the content (in seconds).
 */
public class TemporalSlotConfiguration {

    private final String customId;

    private final String adUnit;

    private final int timePosition;

    public TemporalSlotConfiguration(String customId, String adUnit, int timePosition) {
        this.customId = customId;
        this.adUnit = adUnit;
        this.timePosition = timePosition;
    }
}
