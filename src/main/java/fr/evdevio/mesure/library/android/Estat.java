/*
 * Static entry point of the measurement library. init passes the Android context to Core, and
 * setLog switches Logger output on or off. getStreaming builds a new StreamingTaggerImpl from the
 * given media settings on every call, and getVersion supplies the library version string.
 */
package fr.evdevio.mesure.library.android;

import android.content.Context;

import fr.evdevio.mesure.library.android.internal.Core;
import fr.evdevio.mesure.library.android.internal.tagger.StreamingTaggerImpl;
import fr.evdevio.mesure.library.android.internal.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class Estat {

    private static volatile ConcurrentHashMap cache = new ConcurrentHashMap();

    public static EstatStreamingTagger getStreaming(String serial, String mediaName, int mediaVolume, String customData, int updatePeriod, EstatStreamingTagger.StreamingType streamingType, EstatStreamingTagger.PositionCallback positionCallback, EstatStreamingTagger.StreamingConfig config) {
        // No instance is reused, so two calls with the same arguments give two separate tagger
        // objects.
        return new StreamingTaggerImpl(serial, mediaName, mediaVolume, customData, updatePeriod, streamingType, positionCallback, config);
    }

    /**
     * Sent as the "v" request parameter by BaseRequest.fillParams.
     */
    public static String getVersion() {
        return "5.13.1";
    }

    public static void init(Context context) {
        Core.init(context);
    }

    public static void setLog(boolean active) {
        Logger.setLog(active);
    }
}
