/*
 * Base of the measurement requests. The constructor copies the tagger's id, serial and custom
 * data, fills a parameter map with device, screen, version, user id and the tagger's level and
 * media values, and stamps the creation time. buildUrl then adds the network type, and for
 * on-demand requests a timestamp in seconds, before joining all parameters in key order after a
 * base URL and the serial. Subclasses decide through isSendable whether a request may go out.
 */
package fr.evdevio.mesure.library.android.request;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;

import fr.evdevio.mesure.library.android.Estat;
import fr.evdevio.mesure.library.android.Tagger;
import fr.evdevio.mesure.library.android.internal.Core;
import fr.evdevio.mesure.library.android.internal.config.UrlConfig;
import fr.evdevio.mesure.library.android.internal.network.NetworkInfo;
import fr.evdevio.mesure.library.android.internal.util.UidGenerator;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public abstract class BaseRequest implements Serializable {

    /**
     * Static, so it is shared by all requests and left out of serialization; it supplies the
     * random n parameter.
     */
    private static transient Random random = new Random();
    /**
     * Creation time in milliseconds; buildUrl adds the uptime passed to it when computing ts.
     */
    protected long timestamp;
    protected int taggerId;
    protected boolean anonymous;
    protected boolean live;
    protected String mediaId;
    protected String serial;
    protected String customData;
    /**
     * Raw map of String keys to String values. buildUrl casts each value to String and writes into
     * this same map, so calling it again overwrites m_ntwk and ts instead of adding duplicates.
     */
    protected HashMap params;

    /**
     * Leaves every field at its default, including a null params map.
     */
    public BaseRequest() {
    }

    /**
     * customData is assigned before fillParams runs because fillParams reads that field for crmid;
     * swapping these lines would drop the parameter.
     */
    public BaseRequest(Tagger tagger, boolean anonymous, boolean live) {
        this.taggerId = tagger.getId();
        this.serial = tagger.getSerial();
        this.customData = tagger.getCustomData();
        this.anonymous = anonymous;
        this.live = live;
        params = fillParams(tagger, new HashMap());
        setTimestamp(System.currentTimeMillis());
    }

    public abstract boolean isSendable();

    /**
     * For a request that is not live, the base is the fixed on-demand address passed through
     * UrlConfig.serverUrl; otherwise it is config.baseUrl. The serial follows directly, then the
     * query string.
     */
    public String buildUrl(UrlConfig config, String page, long uptime) {
        StringBuilder url = new StringBuilder();
        url.append(isOnDemand() ? UrlConfig.serverUrl("https://c.estat.com/m/web/") : config.baseUrl);
        url.append(serial);
        url.append("?");
        putParam("m_ntwk", getNetworkType(Core.getContext()), params);
        if (isOnDemand()) {
            // Integer division truncates to whole seconds, e.g. timestamp 1000000 plus uptime 5500
            // gives 1005500 / 1000 = 1005.
            putParam("ts", String.valueOf((timestamp + uptime) / 1000L), params);
        }
        // sorted copy so that parameters are appended in key order
        Map<String, String> map = new TreeMap(params);
        int idx = 0;
        for (String key : map.keySet()) {
            // The separator goes only between pairs, so there is no trailing ampersand.
            if (idx > 0) {
                url.append("&");
            }
            // URLEncoder.encode(String) uses the platform default charset and turns spaces into
            // plus signs, e.g. ml1 with value a b is appended as ml1=a+b.
            url.append(key).append("=").append(URLEncoder.encode((String) params.get(key)));
            idx++;
        }

        return url.toString();
    }

    public String getSerial() {
        return serial;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    protected HashMap getParams() {
        return params;
    }

    /**
     * Null or empty values are skipped by putParam, so only present keys end up in the map. The
     * level and media values are cut to 256 characters, so a 300-character level 1 is sent as its
     * first 256, and the other values are kept whole.
     */
    protected HashMap fillParams(Tagger tagger, HashMap params) {
        Point size = Core.deviceInfo.getScreenSize();

        putParam("tag_type", "apps", params);
        putParam("tn", "android", params);
        putParam("scp", "32", params);
        putParam("scw", String.valueOf(size.x), params);
        putParam("sch", String.valueOf(size.y), params);
        putParam("n", String.valueOf(random.nextInt()), params);
        putParam("v", Estat.getVersion(), params);
        putParam("uid", UidGenerator.generateUid(Core.getContext()), params);
        putParam("crmid", customData, params);
        putParam("ds", String.valueOf(Core.deviceInfo.getDensity()), params);
        putParam("did", Core.deviceInfo.getDeviceId(), params);
        putParam("m_os", Core.deviceInfo.getOsName(), params);
        putParam("m_fw", Build.VERSION.RELEASE, params);
        putParam("ml1", tagger.getNewLevel1(), 256, params);
        putParam("ml2", tagger.getNewLevel2(), 256, params);
        putParam("ml3", tagger.getNewLevel3(), 256, params);
        putParam("ml4", tagger.getNewLevel4(), 256, params);
        putParam("ml5", tagger.getNewLevel5(), 256, params);
        putParam("ml6", tagger.getNewLevel6(), 256, params);
        putParam("ml7", tagger.getNewLevel7(), 256, params);
        putParam("ml8", tagger.getNewLevel8(), 256, params);
        putParam("ml9", tagger.getNewLevel9(), 256, params);
        putParam("ml10", tagger.getNewLevel10(), 256, params);
        putParam("ml11", tagger.getNewLevel11(), 256, params);
        putParam("msCid", tagger.getMediaContentId(), 256, params);
        putParam("msDm", tagger.getMediaDiffMode(), 256, params);
        putParam("msCh", tagger.getMediaChannel(), 256, params);
        putParam("miCh", tagger.getNetMeasurement(), 256, params);

        return params;
    }

    /**
     * Maps the ConnectivityManager type constant to a label: the five mobile variants give Gsm,
     * Wi-Fi and WiMAX give Wifi, and any other value gives Unknown.
     */
    protected static String getNetworkType(Context context) {
        switch (NetworkInfo.getConnectionType(context)) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return "Gsm";
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return "Wifi";
            default:
                return "Unknown";
        }
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getTaggerId() {
        return taggerId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Simply the negation of live; it picks both the base URL and whether buildUrl adds ts.
     */
    public boolean isOnDemand() {
        return !live;
    }

    // empty values are skipped; a positive maxCount truncates the value
    protected void putParam(String name, String value, int maxCount, HashMap params) {
        if (value == null || value.equals("")) {
            return;
        }
        // Math.min keeps short values whole, e.g. maxCount 256 with a 10-character value keeps all
        // 10. The three-argument overload passes -1, which stores the value untruncated.
        params.put(name, maxCount > 0 ? value.substring(0, Math.min(maxCount, value.length())) : value);
    }

    protected void putParam(String name, String value, HashMap params) {
        putParam(name, value, -1, params);
    }

    /**
     * Does nothing at this level and leaves parameters and timestamp untouched.
     */
    public void reset() {

    }
}
