// Stand-in for the FreeWheel ad SDK's KeyValueConfiguration (a key-value pair sent with an ad request).
package tv.freewheel.ad.request.config;

/**
 * A key-value pair added to an ad request.
 */
public class KeyValueConfiguration {
}
