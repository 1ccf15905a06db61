/*
 * Checks that a video path can be used before playback, throwing an FtvPlayerException that names
 * the kind of failure. LOCAL videos with a file path are checked by file existence,
 * android.resource paths and OFFLINE videos skip checking, and all other paths are fetched with an
 * HTTP GET. Connection exceptions and non-2xx status codes are mapped to specific error kinds, and
 * a 403 is further classified by its X-ErrorType header.
 */
package fr.telrobex.player.core.scheduler;

import android.content.Context;
import android.net.Uri;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.UserAgentUtils;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.service.geo.GeoWebService;
import fr.telrobex.player.webservice.service.geo.GeoWebServiceHelper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Checks that a video path can be reached.
 */
class VideoPathValider {

    private static final String LOG_TAG = VideoPathValider.class.getSimpleName();

    private final GeoWebService mGeoWebService;
    private final Context mContext;

    VideoPathValider(GeoWebService geoWebService, Context context) {
        mGeoWebService = geoWebService;
        mContext = context;
    }

    /**
     * Returns normally only when the path is accepted; every failure path throws.
     */
    public void valid(FtvVideo ftvVideo) throws FtvPlayerException {
        Exception accessError = null;
        boolean isLocalStreamingFileExists = false;
        // Stays 0 when the request never gets a status, and 0 / 100 = 0 counts as a non-2xx result
        // below.
        int responseCode = 0;
        String xErrorType = null;

        String videoPath = ftvVideo.getVideo().getVideoPath();

        Log.v(LOG_TAG, "ValidVideoPath : " + videoPath);

        // Test Local Streaming file exists
        if (ftvVideo.type == FtvVideo.Type.LOCAL) {
            // A LOCAL path matching none of these prefixes leaves the flag false and is tested
            // over HTTP like a remote path.
            if (videoPath.startsWith("android.resource:")) {
                isLocalStreamingFileExists = true;
            } else if (videoPath.startsWith("/data/") || videoPath.startsWith("file:") || videoPath.startsWith("/storage/")) {
                File localStreamingFile = new File(videoPath.startsWith("file:") ? Uri.parse(videoPath).getPath() : videoPath);
                if (localStreamingFile.exists()) {
                    isLocalStreamingFileExists = true;
                } else {
                    throw new FtvPlayerException(FtvPlayerError.VideoLocalAccessFailedError, null, videoPath);
                }
            }
        } else if (ftvVideo.type == FtvVideo.Type.OFFLINE) {
            // path is ignore, can be local path or not
            isLocalStreamingFileExists = true;
        }

        // Test remote access
        if (!isLocalStreamingFileExists) {
            // Test Download Access
            HttpURLConnection connection = null;
            try {
                URL url = new URL(videoPath);
                connection = (HttpURLConnection) (url.openConnection());
                connection.setRequestMethod("GET");
                // A server that connects but never answers times out like one that never connects.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("User-Agent", UserAgentUtils.getUserAgent(mContext));
                connection.connect();
                responseCode = connection.getResponseCode();
                Log.v(LOG_TAG, "Http response code: " + responseCode);
                if (responseCode == 403) {
                    // The header is read only for 403, the one status whose error kind depends on
                    // it.
                    xErrorType = connection.getHeaderField("X-ErrorType");
                }
                // For a status of 400 or above, HttpURLConnection throws from getInputStream; the
                // generic catch records this, and responseCode already holds the status for the
                // checks below.
                connection.getInputStream().close();
            } catch (MalformedURLException e) {
                Log.v(LOG_TAG, "ValidVideoPath failed.", e);
                throw new FtvPlayerException(FtvPlayerError.VideoPathMalformedError, null, e, ftvVideo.value, videoPath);
            } catch (SocketTimeoutException e) {
                Log.v(LOG_TAG, "ValidVideoPath failed.", e);
                throw new FtvPlayerException(FtvPlayerError.VideoAccessTimeoutError, null, e, ftvVideo.value, videoPath);
            } catch (UnknownHostException e) {
                Log.v(LOG_TAG, "ValidVideoPath failed.", e);
                throw new FtvPlayerException(FtvPlayerError.NetworkAccessUnresolveError, null, e, ftvVideo.value, videoPath);
            } catch (Exception e) {
                Log.v(LOG_TAG, "ValidVideoPath failed.", e);
                // Kept so a failure with no usable status still reaches the final VideoUnknowError
                // with its cause.
                accessError = e;
            } finally {
                if (connection != null) {
                    // Runs on both success and failure, so the connection is released before any
                    // exception leaves the method.
                    connection.disconnect();
                }
            }
        }

        // Any error or non 2xx response code -> handle
        int responseCodeGroup = responseCode / 100;
        if (!isLocalStreamingFileExists && (accessError != null || responseCodeGroup != 2)) {
            Log.v(LOG_TAG, "ValidVideoPath failed, found a non 2xx response code: " + responseCode);
            // The branch order matters: a 403 whose X-ErrorType is neither geo nor token falls to
            // the generic 4xx branch.
            if (responseCode == 403 && "geo".equalsIgnoreCase(xErrorType)) {
                String calculatedCountry = GeoWebServiceHelper.getUserCountryCode(mGeoWebService);
                // The geo error carries the user's country code, looked up again here, as its
                // argument.
                throw new FtvPlayerException(FtvPlayerError.VideoSecurityGeoError, new String[]{calculatedCountry}, ftvVideo.value, "ResponseCode"
                        + " " + responseCode + " - " + "XErrorType" + " : " + xErrorType, videoPath);
            } else if (responseCode == 403 && "token".equalsIgnoreCase(xErrorType)) {
                throw new FtvPlayerException(FtvPlayerError.VideoSecurityTokenError, null, ftvVideo.value, "ResponseCode" + " " +
                        responseCode + " - " + "XErrorType" + " : " + xErrorType, videoPath);
            } else if (responseCodeGroup == 4) {
                throw new FtvPlayerException(FtvPlayerError.VideoAccessPath4xxError, null, ftvVideo.value, "ResponseCode" + " " +
                        responseCode, videoPath);
            } else if (responseCodeGroup == 5) {
                throw new FtvPlayerException(FtvPlayerError.VideoAccessPath5xxError, null, ftvVideo.value, "ResponseCode" + " " +
                        responseCode, videoPath);
            } else if (!NetworkUtil.isConnectedNoRedirect()) {
                throw new FtvPlayerException(FtvPlayerError.NetworkAccessRedirectError, null, "ResponseCode" + " " + responseCode,
                        ftvVideo.value);
            }
            // Catches every remaining failure, such as a 3xx when no redirect is detected.
            throw new FtvPlayerException(FtvPlayerError.VideoUnknowError, null, accessError, "Error when testing video path access.", ftvVideo.value, "ResponseCode" + " " + responseCode, videoPath);
        }

    }
}
