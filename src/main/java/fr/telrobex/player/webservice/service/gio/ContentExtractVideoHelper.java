/*
 * Picks the one video to play from a work's video list by passing it through successive filters.
 * Each dead end becomes an FtvPlayerException whose error says why nothing can play. extract
 * drives the chain: first the protocol filter, then the opening-window filter, then, for old-style
 * responses, a format filter that also sorts by preference. A geoblock narrowing follows, and last
 * comes verifyGeoBlock, which returns the first remaining video or throws if the viewer's country
 * is excluded. Times enter in milliseconds and are divided down to seconds before the window
 * checks.
 */
package fr.telrobex.player.webservice.service.gio;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.video.VideoFormat;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.gio.PlageOuverture;
import fr.telrobex.player.webservice.model.gio.Video;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Permet d'extraire certain element du VO Content.
 */
public abstract class ContentExtractVideoHelper {

    private static final String LOG_TAG = "ContentExtractVideoHelper";
    /**
     * These are compared exactly against the parsed URL scheme; a video using any of them is
     * dropped.
     */
    private static final String[] URL_UNAUTHORIZED_PROTOCOLS = {"rtmp", "rtmpe", "rtmps", "rtmpt"};

    /**
     * Extrait la bonne video du VO InfoOeuvre
     */
    public static Video extract(InfoOeuvre infoOeuvre, long currentTimestamp, String geoCode) throws FtvPlayerException {
        if (infoOeuvre == null) {
            throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null);
        }

        // This check runs before any filtering. A list that the protocol filter empties gets
        // GioSelectEmptyError from the window filter instead of this error.
        if (infoOeuvre.getVideos() == null || infoOeuvre.getVideos().isEmpty()) {
            throw new FtvPlayerException(FtvPlayerError.GioVideoEmptyError, null);
        }

        // Deletes video with unrecognized url protocols
        List<Video> videos = removeUnauthorizedProtocol(infoOeuvre.getVideos(), URL_UNAUTHORIZED_PROTOCOLS);

        // Deletes video with not in correct "plage ouverture" and not relevent
        videos = filterValidPlageOuverture(videos, currentTimestamp / 1000, infoOeuvre.isNewGio());

        // New-style responses skip both the window filtering (inside the call above) and the
        // format ordering, so their videos keep the order they were given in.
        if (!infoOeuvre.isNewGio()) {
            // Deletes video with unrecognized format and reorder videos by preference
            videos = filterAndReorderByCompatibleFormat(videos);
        }

        // Filters geoblock
        if (videos.size() > 1) {
            // Runs only with two or more videos. If no video passes the narrowing, the wider list
            // is kept so that verifyGeoBlock can raise the geo error.
            List<Video> videoCompatiblesGeo = filterStricterGeoBlock(geoCode, videos);

            if (!videoCompatiblesGeo.isEmpty()) {
                // videos is always a list built in this class, never infoOeuvre's own list, so
                // clearing it leaves the response untouched.
                videos.clear();
                videos.addAll(videoCompatiblesGeo);
            }
        }

        if (videos.size() < 1) {
            throw new FtvPlayerException(FtvPlayerError.GioSelectUnknowError, null);
        }

        // Vérifie le géoblocage de la vidéo sélectionnée
        return verifyGeoBlock(videos, geoCode, (currentTimestamp / 1000), infoOeuvre.getVideos());
    }

    /**
     * Deletes video where url protocol is unauthorized
     */
    protected static List<Video> removeUnauthorizedProtocol(List<Video> videos, String[] protocols) {
        List<Video> compatibleProtocolVideos = new ArrayList<Video>();
        if (videos != null && !videos.isEmpty()) {

            for (Video video : videos) {

                // A null URL skips the video. A URL that URI cannot parse, or one without a scheme
                // (scheme.equals then throws), ends in the catch, and the video is dropped after a
                // log line. Input order is kept.
                try {
                    if (video.getUrl() != null) {
                        URI uri = new URI(video.getUrl());
                        String scheme = uri.getScheme();

                        boolean canUseProtocol = true;
                        for (String unauthorizedprotocol : protocols) {
                            if (scheme.equals(unauthorizedprotocol)) {
                                canUseProtocol = false;
                                break;
                            }
                        }

                        if (canUseProtocol) {
                            compatibleProtocolVideos.add(video);
                        }
                    }
                } catch (Exception e) {
                    Log.v(LOG_TAG, "Error when trying filtering protocol from video url from gio results.");
                }
            }
        }
        return compatibleProtocolVideos;
    }

    /**
     * Deletes videos with returned plageOuveture doesn't cover current time
     *
     * @param timestamp             , timestamp en secondes
     */
    protected static List<Video> filterValidPlageOuverture(List<Video> videos, long timestamp, boolean isNewGio) throws FtvPlayerException {
        // These hold the latest window that has already ended and the soonest window not yet
        // started, across all videos. They are used only to explain an empty result.
        PlageOuverture plageOuvertureAvantArretOeuvre = null;
        PlageOuverture plageOuvertureApresDebutOeuvre = null;

        // A null or empty list is rejected with GioSelectEmptyError, even for new GIO.
        if (videos == null || videos.isEmpty()) {
            throw new FtvPlayerException(FtvPlayerError.GioSelectEmptyError, null);
        }

        // The empty-list check above still applies.
        if (isNewGio) {
            return videos; // Nouveau GIO : on ne filtre rien
        }

        List<Video> validVideos = new ArrayList<Video>();

        // This stays true only if no video has any window at all. Such a list is rejected below
        // instead of being treated as always open.
        boolean isPlageOuvertureEmpty = true;
        for (Video video : videos) {
            if (video.getPlageOuvertures() != null && !video.getPlageOuvertures().isEmpty()) {
                isPlageOuvertureEmpty = false;
                // The first matching window adds the video once and stops the loop, so later
                // windows of that video never reach the two trackers.
                for (PlageOuverture plageOuverture : video.getPlageOuvertures()) {
                    // Plage d'ouverture à 0 => on prend !
                    if (plageOuverture.getDebut() == 0 && plageOuverture.getFin() == 0) {
                        validVideos.add(video);
                        break;
                    }

                    // Nickel timestamp en cours compris entre ouverture-fermeture
                    if (plageOuverture.getDebut() <= timestamp && timestamp <= plageOuverture.getFin()) {
                        validVideos.add(video);
                        break;
                    }

                    // Plage d'ouverture déjà terminée
                    // On garde la fin la plus récente
                    if (plageOuverture.getFin() < timestamp
                            && (plageOuvertureAvantArretOeuvre == null
                            || plageOuverture.getFin() > plageOuvertureAvantArretOeuvre.getFin())) {
                        plageOuvertureAvantArretOeuvre = plageOuverture;
                    }
                    // Si timestamp c'est pour bientôt donc l'oeuvre n'est pas encore disponible ...
                    // On recherche la date la plus proche, afin d'afficher un message cohérent
                    else if (plageOuverture.getDebut() > timestamp) {
                        if (plageOuvertureApresDebutOeuvre == null
                                || plageOuverture.getDebut() < plageOuvertureApresDebutOeuvre.getDebut()) {
                            plageOuvertureApresDebutOeuvre = plageOuverture;
                        }
                    }
                }
            }
        }

        if (isPlageOuvertureEmpty) {
            // Aucune plage d'ouverture précisée
            throw new FtvPlayerException(FtvPlayerError.GioSelectEmptyError, null);
        }

        // With timestamp 1000 and windows [100,500] and [2000,3000], no video is valid. The ended
        // window takes precedence, so a no-more-available error carries the date of second 500
        // (fin times 1000, because Date takes milliseconds). Only when no window has ended does
        // the upcoming one give a not-yet-available error with relative text.
        if (validVideos.isEmpty()) {
            if (plageOuvertureAvantArretOeuvre != null) {
                // isDirect chooses between the live wording and the replay wording of the same
                // case.
                if (plageOuvertureAvantArretOeuvre.isDirect()) {
                    throw new FtvPlayerException(FtvPlayerError.GioSelectLiveNoMoreAvailableError, null,
                            (new Date(plageOuvertureAvantArretOeuvre.getFin() * 1000)).toString());
                } else {
                    throw new FtvPlayerException(FtvPlayerError.GioSelectReplayNoMoreAvailableError, null,
                            (new Date(plageOuvertureAvantArretOeuvre.getFin() * 1000)).toString());
                }
            } else if (plageOuvertureApresDebutOeuvre != null) {
                if (plageOuvertureApresDebutOeuvre.isDirect()) {
                    throw new FtvPlayerException(FtvPlayerError.GioSelectLiveNotYetAvailableError, new String[]{
                            getWhenTextFromTimestamp(timestamp, plageOuvertureApresDebutOeuvre.getDebut())
                    });
                } else {
                    throw new FtvPlayerException(FtvPlayerError.GioSelectReplayNotYetAvailableError, new String[]{
                            getWhenTextFromTimestamp(timestamp, plageOuvertureApresDebutOeuvre.getDebut())
                    });
                }
            } else {
                throw new FtvPlayerException(FtvPlayerError.GioSelectUnknowError, null, "Pas de plage d'ouverture valide.");
            }
        }

        return validVideos;
    }

    /**
     * Deletes video with unrecognized format and reorder videos by preference
     */
    protected static List<Video> filterAndReorderByCompatibleFormat(List<Video> videos) throws FtvPlayerException {

        // Unlike null, an empty list reaches the bottom with no buckets and gets the same error
        // with an empty format list.
        if (videos == null) {
            throw new FtvPlayerException(FtvPlayerError.GioSelectFormatNotCompatibleError, null, "videos list is null");
        }
        Log.v(LOG_TAG, "ReorderVideosByCompatibleFormat, input videos count: " + videos.size());

        // Reverse key order puts the highest weight first, and each bucket keeps input order. So
        // weights 3, 1, 3 for videos a, b, c give [a, c, b].
        TreeMap<Integer, List<Video>> videosByWeight = new TreeMap<>(Collections.reverseOrder());
        for (Video video : videos) {
            if (video.getFormat() == null) {
                continue; //Don't add it!
            }
            int weight = VideoFormat.getFormatWeight(video.getFormat());
            // Videos whose format VideoFormat weighs below zero are dropped.
            if (weight > -1) {
                if (videosByWeight.containsKey(weight)) {
                    videosByWeight.get(weight).add(video);
                } else {
                    List<Video> nouvelleListe = new ArrayList<>();
                    nouvelleListe.add(video);
                    videosByWeight.put(weight, nouvelleListe);
                }
            }
        }

        if (videosByWeight.size() > 0) {
            return treeMapToVideosList(videosByWeight);
        } else {
            return throwErrorWithFoundFormats(videos);
        }
    }

    /**
     * Raise exception when no referenced format is found
     */
    private static List<Video> throwErrorWithFoundFormats(List<Video> videos) throws FtvPlayerException {
        // The method is declared to return a list only so the caller can return its result; it
        // always throws. Each format is followed by ", ", and a missing format shows as "null".
        String formatsFound = "";
        for (Video vid : videos) {
            formatsFound += vid.getFormat() + ", ";
        }
        throw new FtvPlayerException(FtvPlayerError.GioSelectFormatNotCompatibleError, null, "Found format : " + formatsFound);
    }

    /**
     * Groupe map to result list
     */
    private static List<Video> treeMapToVideosList(TreeMap<Integer, List<Video>> videosByWeight) {
        List<Video> results = new ArrayList<>();
        // keySet iterates in the map's comparator order, which here is descending weight.
        for (Integer i : videosByWeight.keySet()) {
            results.addAll(videosByWeight.get(i));
        }
        return results;
    }

    /**
     * Narrows the list to videos whose geoblocage names geoCode in upper or lower case; failing
     * that, to videos with no geoblocage at all. A geoblocked video that doesn't name geoCode ends
     * up in neither list, and with a null geoCode every geoblocked video is dropped. Empty input
     * gives an empty list, and a single video is returned without checks.
     */
    protected static List<Video> filterStricterGeoBlock(String geoCode, List<Video> videos) {
        List<Video> videoAvecGeoblock = new ArrayList<Video>();
        List<Video> videoSansGeoblock = new ArrayList<Video>();

        if (videos == null || videos.isEmpty()) {
            return videoAvecGeoblock;
        }

        if (videos.size() == 1) {
            Log.v(LOG_TAG, "No Filter Videos Geo Blocage, only one detected flux : " + videos.get(0).getUrl());
            videoAvecGeoblock.add(videos.get(0));
            return videoAvecGeoblock;
        }

        Log.v(LOG_TAG, "Filter Videos Geo Blocage country code : " + geoCode);
        for (Video video : videos) {
            if (video.getGeoblocage() != null) {
                if (geoCode != null
                        && (video.getGeoblocage().contains(geoCode.toUpperCase(Locale.getDefault())) || video.getGeoblocage().contains(geoCode.toLowerCase(Locale.getDefault())))) {
                    videoAvecGeoblock.add(video);
                }
            } else {
                videoSansGeoblock.add(video);
            }
        }

        if (!videoAvecGeoblock.isEmpty()) {
            Log.v(LOG_TAG, "Number of valid video by geocode : " + videoAvecGeoblock.size());
            return videoAvecGeoblock;
        } else {
            Log.v(LOG_TAG, "Number of valid video with geocode null : " + videoSansGeoblock.size());
        }
        return videoSansGeoblock;
    }

    /**
     * Only the first video is checked. If its geoblocage excludes geoCode, nothing compatible
     * remained, and the full unfiltered list is searched for a compatible video with a window
     * still to open, which decides the error. A null geoCode or null geoblocage returns the first
     * video unchecked.
     */
    protected static Video verifyGeoBlock(List<Video> videos, String geoCode, long timestamp, List<Video> allVideos) throws FtvPlayerException {
        Log.v(LOG_TAG, "ValidVideoGeoCoded, test video.geoblocage");
        Date date = null;

        if (videos == null || videos.size() == 0) {
            return null;
        }

        Video videoInfo = videos.get(0);
        if (videoInfo != null && geoCode != null && videoInfo.getGeoblocage() != null) {
            if (!videoInfo.getGeoblocage().contains(geoCode.toUpperCase(Locale.getDefault()))
                    && !videoInfo.getGeoblocage().contains(geoCode.toLowerCase(Locale.getDefault()))) {
                //Si on arrive ici, c'est qu'on n'a aucune vidéo compatible
                for (Video vi : allVideos) {
                    if (vi.getGeoblocage() == null
                            || vi.getGeoblocage().contains(geoCode.toUpperCase(Locale.getDefault()))
                            || vi.getGeoblocage().contains(geoCode.toLowerCase(Locale.getDefault()))) {
                        // A video without windows has no start to report.
                        if (vi.getPlageOuvertures() == null) {
                            continue;
                        }

                        // This takes the first window in list order that starts after timestamp,
                        // not the soonest one. The outer loop carries on, so a later compatible
                        // video overwrites date.
                        for (PlageOuverture plage : vi.getPlageOuvertures()) {
                            if (plage.getDebut() > timestamp) {
                                date = new Date(plage.getDebut() * 1000);
                                break;
                            }
                        }
                    }
                }

                // date was built from seconds times 1000, so dividing by 1000 turns it back into
                // seconds for the relative text.
                if (date != null) {
                    throw new FtvPlayerException(FtvPlayerError.GioSelectGeoBlockNotYetAvailableError, new String[]{
                            geoCode,
                            getWhenTextFromTimestamp(timestamp, date.getTime() / 1000)
                    }, "Country code : " + geoCode, "Plage d'ouverture: " + date.toString());
                } else {
                    throw new FtvPlayerException(FtvPlayerError.GioSelectGeoBlockError, new String[]{geoCode}, "Country code : " + geoCode, "Pas de plage d'ouverture");
                }
            }
        }
        return videoInfo;
    }

    private static String getWhenTextFromTimestamp(long debut, long fin) {
        String text = "";

        // Both arguments are in seconds, and the gap runs from the first to the second. A gap of
        // 90061 gives 1 day with 3661 left, then 1 hour with 61 left, then 1 minute: "1 jour, 1
        // heure, 1 minute". Leftover seconds are dropped.
        long delta = fin - debut;

        // 1. Calculate the days
        long modulo = 3600 * 24;
        long days = delta / modulo;
        long delayReste = delta - days * modulo;

        // 2. Calculate the hours
        modulo = 3600;
        long hours = delayReste / modulo;
        // The remainder is recomputed from delta, which gives the same value as delayReste minus
        // hours times 3600.
        delayReste = delta - (24 * days + hours) * modulo;

        // 3. Calculate the minutes
        modulo = 60;
        long minutes = delayReste / modulo;

        if (days > 1) {
            text = days + " jours, ";
        } else if (days == 1) {
            text += "1 jour, ";
        }

        // A zero count is written only after an earlier unit has been written, so a gap of 7200
        // gives "2 heures, 0 minute".
        if ((hours == 0 && !text.isEmpty()) || hours == 1) {
            text += hours + " heure, ";
        } else if (hours > 0) {
            text += hours + " heures, ";
        }

        if ((minutes == 0 && !text.isEmpty()) || minutes == 1) {
            text += minutes + " minute";
        } else if (minutes > 0) {
            text += minutes + " minutes";
        }

        // A gap under 60 seconds, or one that is zero or negative, leaves every part at zero or
        // below and yields "un instant".
        if (text.isEmpty()) {
            text += "un instant";
        }

        return text;
    }
}
