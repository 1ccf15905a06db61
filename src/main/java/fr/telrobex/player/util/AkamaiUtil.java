/*
 * When staging is selected in the player configuration, rewrites the video's URL in place so its
 * Akamai host points to the staging domain.
 */
package fr.telrobex.player.util;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.webservice.model.gio.Video;

public class AkamaiUtil {

    public static void checkAndSetAkamaiStaging(Video video) {
        if (FtvPlayerConfiguration.getInstance().isAkamaiStagingSelected()) {
            String url = video.getUrl();
            if (!android.text.TextUtils.isEmpty(url)) {
                url = url.replaceAll(".akamaihd.net", ".akamaihd-staging.net");
                video.setUrl(url);
            }
        }
    }

}
