/*
 * Static helpers that read build and screen data from the platform and adjust an activity's window
 * for full-screen playback. The named version checks go through hasSdkVersion, which compares the
 * running API level with a minimum. getFullscreenSystemUiVisibility relies on those checks to
 * choose a flag set. The tablet test combines the screen-size bucket with the smallest width, and
 * getDeviceType maps its result to a label. The keep-screen-on pair add and clear the same window
 * flag, and their failures are logged rather than thrown.
 */
package fr.telrobex.player.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import fr.telrobex.player.util.logger.Log;

/**
 * Helpful class for retrieving device info
 *
 */
public abstract class DeviceUtil {

    private static final String LOG_TAG = DeviceUtil.class.getSimpleName();

    public static String getOSVersion() {
        // Returns the API level as text, for example "19" on KitKat, rather than the release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Returns the string of device model.
     */
    public static String getDeviceModel() {
        return Build.BRAND + "_" + Build.MODEL;
    }

    /**
     * Returns the string of device type like mobile or tablet.
     */
    public static String getDeviceType(Context context) {
        return isTabletDevice(context) ? "tablet" : "mobile";
    }

    /**
     * Returns true if the device is running on Jelly Bean MR1 or later
     */
    public static boolean hasJellybeanMr1() {
        return hasSdkVersion(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /**
     * Returns true if the devies is running on KitKat or later
     * @return True if KitKat
     */
    public static boolean hasKitkat() {
        return hasSdkVersion(Build.VERSION_CODES.KITKAT);
    }

    public static boolean hasSdkVersion(int sdkVersionMin) {
        return Build.VERSION.SDK_INT >= sdkVersionMin;
    }

    public static boolean isTabletDevice(Context context) {
        Configuration config = context.getResources().getConfiguration();
        boolean isLarge = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean isXlarge = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean undefined = ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_UNDEFINED);
        // A large, extra-large or undefined size bucket counts as a tablet only if the smallest
        // width is at least 600dp. For example, a large layout at 533dp is reported as mobile, and
        // a normal layout never counts as a tablet.
        return (undefined || isLarge || isXlarge) && config.smallestScreenWidthDp >= 600;
    }

    @SuppressLint("InlinedApi")
    public static int getFullscreenSystemUiVisibility() {
        int flags;
        // Versions are checked from newest to oldest, so a KitKat device gets the immersive-sticky
        // set. The layout flags let content draw under the hidden bars.
        if (hasKitkat()) {
            // On KitKat+ we use immersive sticky fullscreen mode
            flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else if (hasJellybeanMr1()) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            // Below Jelly Bean MR1 the navigation bar stays visible; only the status bar is hidden
            // and the rest is dimmed.
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        return flags;
    }

    public static void acquirePowerWakeLock(Activity activity) {
        try {
            // If the activity or its window is null, the exception lands in the catch and is only
            // logged.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch(Exception e) {
            Log.w("FtvPlayer", "Error when trying to acquire power WakeLock : ", e);
        }
    }

    public static void releasePowerWakeLock(Activity activity) {
        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch(Exception e) {
            Log.w("FtvPlayer", "Error when trying to release power WakeLock : ", e);
        }
    }

    public static int getMemoryClass(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the per-app heap limit, in megabytes, that ActivityManager reports.
        return activityManager.getMemoryClass();
    }

}
