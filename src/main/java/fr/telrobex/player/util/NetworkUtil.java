package fr.telrobex.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.telrobex.player.config.FtvPlayerConfiguration;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class NetworkUtil {

    /**
     * Answers 204 with no body; a captive portal answers it with a redirect or a page instead.
     */
    private static final String CONNECTIVITY_CHECK_URL = "http://connectivitycheck.gstatic.com/generate_204";

    /**
     * @return "wifi", "mobile", "ethernet", "other", or "none" when there is no connection.
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    /**
     * Blocking: call it off the main thread.
     *
     * @return true when the Internet answers directly, false when offline or redirected.
     */
    public static boolean isConnectedNoRedirect() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(FtvPlayerConfiguration.getServiceUrl(CONNECTIVITY_CHECK_URL)).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            return connection.getResponseCode() == 204;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
