package fr.evdevio.mesure.library.android.internal.config;

public class UrlConfig {

    /**
     * Base of the live requests; the serial is appended to it.
     */
    public String baseUrl = serverUrl("https://c.estat.com/m/web/");

    /**
     * The JVM system property estat.serverUrl, when set, replaces the url's scheme and host; the
     * path stays.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("estat.serverUrl");
        return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }
}
