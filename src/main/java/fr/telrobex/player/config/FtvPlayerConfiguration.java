/*
 * Keeps the process-wide player settings (environment, feature flags, ad capping and tracking
 * identifiers), reached through a static instance. init builds a configuration and the private
 * constructor stores it as that instance, so getInstance returns null until init has run, and each
 * later init replaces the earlier one. Most flags keep their field defaults, because only the
 * eStat serials and the default video category have setters. getServiceUrl lets a system property
 * redirect web service hosts.
 */
package fr.telrobex.player.config;

import android.graphics.drawable.Drawable;

public final class FtvPlayerConfiguration {

    public enum Environment {PROD, PREPROD, MOCK_PROD, MOCK_PREPROD}

    /**
     * Assigned only by the constructor, never by a setter.
     */
    private static FtvPlayerConfiguration instance;
    private Environment mEnvironment = Environment.PROD;
    private boolean mAccessibilityEnabled = true;
    private boolean mThumbnailsEnabled = true;
    private boolean mVideoFormatHlsV5Enabled = true;
    private boolean mVideoFormatDashEnabled = false;
    private boolean mAdCappingEnabled = false;
    /**
     * Duration in seconds, kept at 120 even while capping is off.
     */
    private int mAdCappingDurationSec = 120;
    private boolean mTrackingEnabled = true;
    private boolean mEStatEnabled = true;
    private boolean mLogEStatEnabled = false;
    private boolean mLogWebAccessEnabled = false;
    private boolean mAkamaiStagingSelected = false;
    private Drawable mPlayerBackground;
    private String mKruxUid;
    private String mKruxSegments;
    private String mUserId;
    private String mEstatSerialLive;
    private String mEstatSerialVod;
    private String mEstatGender;
    private String mDefaultVideoCategory;
    private String mDrmPolicy;

    private FtvPlayerConfiguration(Environment environment) {
        // Storing this here means every call to init overwrites the shared instance, even for
        // callers that still hold an earlier returned object.
        instance = this;
        this.mEnvironment = environment;
    }

    public static FtvPlayerConfiguration getInstance() {
        return instance;
    }

    public static FtvPlayerConfiguration init(Environment environment) {
        return new FtvPlayerConfiguration(environment);
    }

    /**
     * A web service URL as the environment gives it, unless the system property player.serverUrl
     * (e.g. http://127.0.0.1:8080) is set: it then replaces the scheme and host, the path stays.
     */
    public static String getServiceUrl(String url) {
        String server = System.getProperty("player.serverUrl");
        // The regex matches the scheme letters, "://" and everything up to the first slash, so the
        // result is the property value followed by the original path; a null URL or an unset
        // property returns the URL unchanged.
        return server == null || url == null ? url : url.replaceFirst("^[a-zA-Z]+://[^/]*", server);
    }

    public String getEstatSerialLive() {
        return mEstatSerialLive;
    }

    public void setEstatSerialLive(String estatSerialLive) {
        this.mEstatSerialLive = estatSerialLive;
    }

    public String getEstatSerialVod() {
        return mEstatSerialVod;
    }

    public void setEstatSerialVod(String estatSerialVod) {
        this.mEstatSerialVod = estatSerialVod;
    }

    public String getEstatGender() {
        return mEstatGender;
    }

    public Environment getEnvironment() {
        return mEnvironment;
    }

    public String getDefaultVideoCategory() {
        return mDefaultVideoCategory;
    }

    public void setDefaultVideoCategory(String defaultVideoCategory) {
        this.mDefaultVideoCategory = defaultVideoCategory;
    }

    public int getAdCappingDurationSec() {
        return mAdCappingDurationSec;
    }

    public boolean isAdCappingEnabled() {
        return mAdCappingEnabled;
    }

    public boolean isLogEStatEnabled() {
        return mLogEStatEnabled;
    }

    public boolean isLogWebAccessEnabled() {
        return mLogWebAccessEnabled;
    }

    public boolean isEStatEnabled() {
        // Both the general tracking switch and the eStat switch must be true; both start true and
        // neither has a setter here, so this stays true.
        return mTrackingEnabled && mEStatEnabled;
    }

    public Drawable getPlayerBackground() {
        return mPlayerBackground;
    }

    public boolean isAccessibilityEnabled() {
        return mAccessibilityEnabled;
    }

    /**
     * Flag to (de)activate the display of the timeline thumbnails. Possible value: <code>true</code> or <code>false</code>
     */
    public boolean isThumbnailsEnabled() {
        return mThumbnailsEnabled;
    }

    public boolean isVideoFormatHlsV5Enabled() {
        return mVideoFormatHlsV5Enabled;
    }

    public boolean isVideoFormatDashEnabled() {
        return mVideoFormatDashEnabled;
    }

    public String getKruxUid() {
        // Nothing in this class assigns the Krux, segments, user, gender or DRM fields, so these
        // getters return null; FtvPlayerAttrs copies the Krux id and DRM policy from here.
        return mKruxUid;
    }

    public String getKruxSegments() {
        return mKruxSegments;
    }

    public boolean isAkamaiStagingSelected() {
        return mAkamaiStagingSelected;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getDrmPolicy() {
        return mDrmPolicy;
    }

}
