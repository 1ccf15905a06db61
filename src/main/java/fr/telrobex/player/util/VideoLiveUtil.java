/*
 * Decides whether a video is a live stream, either from its URL alone or from the video model. The
 * model check tries the live flag first, then the URL substrings, then the direct flag of the
 * first opening range.
 */
package fr.telrobex.player.util;

import fr.telrobex.player.webservice.model.gio.Video;

/**
 * Helpful class for handling Live video
 *
 */
public abstract class VideoLiveUtil {

    /**
     * A path is live if it contains any of these substrings anywhere.
     */
    private final static String[] URL_DOMAINS_LIVE_PATTERNS = {"live.telrobex.fr/simulcast/", "ftveninfo-lh.akamaihd.net/i/", "/zouzous_tv"};

    public static boolean isVideoLiveFromPath(String videoPath) {
        if (!android.text.TextUtils.isEmpty(videoPath)) {
            for (String pattern : URL_DOMAINS_LIVE_PATTERNS) {
                if (videoPath.contains(pattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isVideoLiveFromGio(Video video) {
        if (video != null) {
            if (video.isLive()) {
                return true;
            }
            else if (!android.text.TextUtils.isEmpty(video.getUrl()) && isVideoLiveFromPath(video.getUrl())) {
                return true;
            }
            else if (video.getPlageOuvertures() != null && video.getPlageOuvertures().size() > 0) {
                // Only the first range is consulted; a null or empty list means the video is not
                // live.
                return video.getPlageOuvertures().get(0).isDirect();
            }
        }
        return false;
    }

}
