/*
 * Holds the settings of one player view, read from its XML attributes, with field defaults that
 * apply when an attribute or the whole attribute set is missing. The constructor runs init, which
 * reads the FtvPlayer and AspectRatioFrameLayout styleables into public fields. The Krux id and
 * DRM policy are copied from the FtvPlayerConfiguration singleton while the fields initialise, so
 * FtvPlayerConfiguration.init must have run before any instance is built. The ad helpers decode
 * the ads bit field.
 */
package fr.telrobex.player.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import fr.telrobex.player.R;
import fr.telrobex.player.freewheel.FreeWheelConfig;

import java.util.UUID;

public class FtvPlayerAttrs {

    public enum Ratio {

        /**
         * The value is the integer stored in the XML attribute; the ratio is width over height,
         * e.g. 16/9 ≈ 1.778.
         */
        RATIO_NONE(0, 1.0f),
        RATIO_16_9(1, 16.0f / 9.0f),
        RATIO_4_3(2, 4.0f / 3.0f);

        public int value;
        public float ratio;

        Ratio(int value, float ratio) {
            this.value = value;
            this.ratio = ratio;
        }

        // Returns null when no ratio matches the value
        public static Ratio parseValue(int value) {
            for (Ratio r : Ratio.values()) {
                if (r.value == value) return r;
            }
            return null;
        }
    }

    /**
     * Each instance draws two fresh random ids, so each player gets its own pair.
     */
    public final String playerUUID = UUID.randomUUID().toString();
    public final String adsPlayerUUID = UUID.randomUUID().toString();


    // DEFAULT CONFIGURATION
    public int startPositionSec = 0;
    public Drawable defaultLaunchImage = null;
    public String defaultLaunchImageUrl;
    public boolean autoStart = false;
    public boolean useTextureView = false;
    // Bit flags: 1 = preroll, 2 = midroll, 0 = no ads
    public int ads = 1;
    public boolean fullscreenInOutEnabled = true;
    public boolean autoPlayOnResume = false;
    public Ratio defaultRatio = Ratio.RATIO_16_9;
    public int ratioResizeMode = 1;

    public int adaptiveStartBitrate = 0;
    public int adaptiveStartBitrateWifi = 0;

    // EXTERNAL SERVICES
    public String eStatLevel5;

    public String kruxUid = FtvPlayerConfiguration.getInstance().getKruxUid();
    public String drmPolicy = FtvPlayerConfiguration.getInstance().getDrmPolicy();
    public FreeWheelConfig freeWheelConfig;

    public FtvPlayerAttrs(Context context, AttributeSet set) {
        init(context, set);
    }

    protected void init(Context context, AttributeSet attrs) {
        // With no context or no attributes, every field keeps the default set above;
        // startPositionSec is never read from XML.
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FtvPlayer);
            try {
                defaultLaunchImage = a.getDrawable(R.styleable.FtvPlayer_defaultLaunchImage);
                defaultLaunchImageUrl = a.getString(R.styleable.FtvPlayer_defaultLaunchImageUrl);
                autoStart = a.getBoolean(R.styleable.FtvPlayer_autoStart, false);
                useTextureView = a.getBoolean(R.styleable.FtvPlayer_useTextureView, false);
                ads = a.getInt(R.styleable.FtvPlayer_ads, 1);
                fullscreenInOutEnabled = a.getBoolean(R.styleable.FtvPlayer_fullscreenInOutEnabled, true);
                // A stored value outside 0 to 2 makes parseValue return null, so defaultRatio can
                // end up null rather than 16:9.
                defaultRatio = Ratio.parseValue(a.getInt(R.styleable.FtvPlayer_defaultRatio, Ratio.RATIO_16_9.value));
            } finally {
                // Recycling in finally releases the array even if a read throws; the variable is
                // then reused for the second styleable.
                a.recycle();
            }

            a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
            try {
                ratioResizeMode = a.getInt(R.styleable.AspectRatioFrameLayout_resize_mode, 1);
            } finally {
                a.recycle();
            }
        }
    }

    public boolean isAdsEnabled() {
        // Any non-zero value counts, e.g. ads = 4 is enabled yet sets neither the preroll nor the
        // midroll bit.
        return ads != 0;
    }

    public boolean isAdsPrerollEnabled() {
        // ads = 3 sets both bits, while ads = 2 gives midroll only, so this returns false.
        return (ads & 1) == 1;
    }

    public boolean isAdsMidrollEnabled() {
        return (ads & 2) == 2;
    }


}
