// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.request.config.KeyValueConfiguration), written from the player's FreeWheelConfig.
package tv.freewheel.ad.request.config;

/**
 * A key-value pair sent with an ad request for targeting.
 */
public class KeyValueConfiguration {

    private final String key;

    private final String value;

    public KeyValueConfiguration(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
