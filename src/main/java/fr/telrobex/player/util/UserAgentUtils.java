/*
 * Builds a User-Agent string from the package name, the app version, build details and a fixed
 * player-library tag. If the package lookup fails, the name falls back to the player package and
 * the version stays "?".
 */
package fr.telrobex.player.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class UserAgentUtils {

    public static String getUserAgent(Context context) {
        String applicationName;
        String applicationVersion = "?";
        try {
            applicationName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationName, 0);
            applicationVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            applicationName = "fr.telrobex.player";
        }
        return applicationName + "/" + applicationVersion + "/" + "(Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")/ExoPlayerLib/2.5.3";
    }

}
