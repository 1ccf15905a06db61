/*
 * Holds the measuring library's process-wide static state. init stores the application context,
 * builds DeviceInfo from it and creates the UrlConfig, and send later reads that config to turn a
 * request into a URL. init has to run before send, getContext or any read of deviceInfo, because
 * nothing else sets those fields. The URL is built on the caller's thread and only the HTTP
 * exchange runs on the sender thread, so hits leave in the order send was called.
 */
package fr.evdevio.mesure.library.android.internal;

import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;

import fr.evdevio.mesure.library.android.internal.config.UrlConfig;
import fr.evdevio.mesure.library.android.internal.util.Logger;
import fr.evdevio.mesure.library.android.request.BaseRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the application context and the device info, and sends the requests one after the other on
 * a background thread. A failed request is logged and dropped.
 */
public class Core {

    /**
     * Null until init runs.
     */
    public static DeviceInfo deviceInfo;
    private static Context context;
    private static UrlConfig urlConfig;
    /**
     * One thread handles every request in submission order, so a slow server delays all later
     * hits; this executor is never shut down.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void init(Context context) {
        // The application context is kept rather than the one passed in, so this static field
        // never holds on to an activity.
        Core.context = context.getApplicationContext();
        deviceInfo = new DeviceInfo(Core.context);
        urlConfig = new UrlConfig();
    }

    public static Context getContext() {
        return context;
    }

    public static void send(BaseRequest request) {
        // Unsendable requests are dropped before any URL is built or any work is queued.
        if (!request.isSendable()) {
            return;
        }
        // The URL string is fixed now, so later changes to the request object do not alter what is
        // sent.
        final String url = request.buildUrl(urlConfig, null, 0L);
        sender.execute(() -> {
            try {
                // The response body is never read; getResponseCode below is what performs the
                // exchange, within 10 seconds each for connecting and for reading.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                Logger.log("Sent " + url + " (" + connection.getResponseCode() + ")");
                connection.disconnect();
            } catch (Exception e) {
                Logger.log("Failed to send " + url + ": " + e);
            }
        });
    }

    public static class DeviceInfo {

        private final Point screenSize;
        private final float density;
        private final String deviceId;

        DeviceInfo(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
            density = metrics.density;
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public Point getScreenSize() {
            return screenSize;
        }

        public float getDensity() {
            return density;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getOsName() {
            return "Android";
        }
    }
}
