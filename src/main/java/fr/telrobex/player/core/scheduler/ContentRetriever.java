/*
 * Turns an FtvVideo into a playable Video media and fills in its title, preview, description and
 * content data. retrieve branches on the video type. PATH and LOCAL values become the media URL
 * directly. OFFLINE videos supply a local path, infos and an expiry date. GIO_ID and ID videos go
 * through a blocking web-service request, a status check, a JSON parse and media extraction. The
 * last response is kept in gioResponse so the fill step can read its Date header, which also
 * resyncs CurrentDateUtil. Failures inside the offline and web-service steps are reported as
 * FtvPlayerException, with the video type and value in the details.
 */
package fr.telrobex.player.core.scheduler;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.core.broadcast.FtvPlayerBroadcaster;
import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.core.exception.FtvPlayerException;
import fr.telrobex.player.core.init.FtvVideo;
import fr.telrobex.player.core.init.FtvVideoOffline;
import fr.telrobex.player.util.AkamaiUtil;
import fr.telrobex.player.util.CurrentDateUtil;
import fr.telrobex.player.util.DeviceUtil;
import fr.telrobex.player.util.NetworkUtil;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.util.VersionUtil;
import fr.telrobex.player.util.VideoLiveUtil;
import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.telrobex.player.webservice.model.new_gio.Content;
import fr.telrobex.player.webservice.model.new_gio.ErrorResponse;
import fr.telrobex.player.webservice.service.gio.ContentExtractVideoHelper;
import fr.telrobex.player.webservice.service.gio.ContentHelper;
import fr.telrobex.player.webservice.service.gio.ContentWebService;
import fr.telrobex.player.webservice.service.gio.GatewayWebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.text.Charsets;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * This class retrieve all information of a video id
 */
public class ContentRetriever {
    private static final String LOG_TAG = ContentRetriever.class.getSimpleName();

    /**
     * HTTP Date header pattern. Locale.US makes English day and month names parse on any device
     * locale. It is used both to parse the response Date header and to format an offline expiry
     * date into the error.
     */
    private static final SimpleDateFormat HEADER_DATE_FORMAT = new SimpleDateFormat("EEE, d" +
            " MMM" + " yyyy HH:mm:ss z", Locale.US);
    /**
     * Decodes response bodies as UTF-8 before Gson reads them.
     */
    private static final CharsetDecoder CHARSET_DECODER = Charsets.UTF_8.newDecoder();

    private final Context mContext;
    private final boolean mThumbnailsEnabled;
    private final FtvPlayerConfiguration.Environment mEnvironment;
    /**
     * Response of the latest web-service call. fillFtvVideoWithWebserviceInfoOeuvre reads its
     * headers, so it must run after the request made for the same video.
     */
    private Response<ResponseBody> gioResponse = null;

    /**
     * Both services are built lazily on first use and then reused. The gateway service is shared
     * by the default and custom requests.
     */
    private ContentWebService mContentWebService;
    private GatewayWebService mGatewayWebService;
    private final FtvPlayerBroadcaster mBroadcaster;

    public ContentRetriever(final Context context, FtvPlayerBroadcaster broadcaster, boolean thumbnailsEnabled,
                            FtvPlayerConfiguration.Environment environment) {
        mContext = context;
        mBroadcaster = broadcaster;
        mThumbnailsEnabled = thumbnailsEnabled;
        mEnvironment = environment;
    }

    /**
     * Retrieve media url depending on type
     */
    void retrieve(FtvVideo video, String countryCode) throws FtvPlayerException {
        // The video's toString truncates non-ID values and titles to 20 characters, which keeps
        // this log short.
        Log.v(LOG_TAG, "RetrieveContentAndData : " + video);
        switch (video.type) {
            case PATH:
            case LOCAL:
                Log.v(LOG_TAG, "No content to retrieve for videoLocal or videoPath.");
                // For PATH and LOCAL nothing is fetched: the video value itself becomes the media
                // URL.
                Video media = new Video();
                media.setUrl(video.value);
                media.setContentType(video.getContentType());
                video.setVideo(media);
                break;

            case OFFLINE:
                // The cast sits outside the try, so a video typed OFFLINE that is not an
                // FtvVideoOffline fails here with a ClassCastException instead of an
                // FtvPlayerException.
                FtvVideoOffline videoOffline = (FtvVideoOffline) video;
                try {
                    media = new Video();
                    media.setUrl(videoOffline.getLocalPath(mContext));
                    media.setContentType(video.getContentType());
                    // The media is attached before the expiry check, so an expired video still
                    // carries its local media when the exception is thrown.
                    video.setVideo(media);

                    InfoOeuvre infoOeuvre = videoOffline.getInfos(mContext);
                    if (infoOeuvre != null) {
                        // A title given by the caller is kept; the info title only fills an empty
                        // one.
                        if (TextUtils.isEmpty(video.getTitle())) {
                            video.setTitle(infoOeuvre.getTitle());
                        }
                        video.setPreviewUrl(infoOeuvre.getImage());
                        video.setDescription(infoOeuvre.getSynopsis());
                    }

                    // Expiry is compared against CurrentDateUtil's date, which fill resyncs from
                    // server responses, not the raw device clock. A null expiry date means the
                    // video never expires here.
                    if (videoOffline.getExpireDate() != null && videoOffline.getExpireDate().getTime() < CurrentDateUtil.getCurrentDate(mContext).getTime()) {
                        throw new FtvPlayerException(FtvPlayerError.VideoOfflineExpiredError, null, getExceptionExtraDetails(video), HEADER_DATE_FORMAT.format(videoOffline.getExpireDate()));
                    }
                } catch (FtvPlayerException e) {
                    // Rethrown as is, so the expiry error is not rewrapped as
                    // FtvPlayerInternalError by the catch below.
                    throw e;
                } catch (Exception e) {
                    throw new FtvPlayerException(FtvPlayerError.FtvPlayerInternalError, null, e, getExceptionExtraDetails(video));
                }

                break;

            case GIO_ID:
            case ID:
                callGetInfosOeuvre(video, countryCode);
                break;
        }
    }

    private void callGetInfosOeuvre(FtvVideo videoId, String countryCode) throws FtvPlayerException {
        // DEFAULT and every other content type take the same path.
        switch (videoId.getContentType()) {
            case DEFAULT:
            default:
                callDefaultOrCustomGio(videoId, countryCode);
                break;
        }
    }

    private void callDefaultOrCustomGio(FtvVideo videoId, String countryCode) throws FtvPlayerException {
        try {
            Log.v(LOG_TAG, "Call GetInfoOeuvre services : " + videoId.value);

            InfoOeuvre infoOeuvre = getInfoOeuvreFromWebServices(mContext, videoId, countryCode);

            if (mBroadcaster != null) {
                // Sent once a response has been parsed, before the null check, so listeners hear
                // of it even when the parse gives null and GioUnknowError follows.
                mBroadcaster.sendSchedulerContentRetrieved(videoId);
            }

            if (infoOeuvre != null) {
                fillFtvVideoWithWebserviceInfoOeuvre(videoId, infoOeuvre, countryCode);
            } else
                throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null, getExceptionExtraDetails(videoId));
        } catch (SocketTimeoutException e) {
            throw new FtvPlayerException(FtvPlayerError.GioTimeoutError, null, e, getExceptionExtraDetails(videoId));
        } catch (UnknownHostException e) {
            throw new FtvPlayerException(FtvPlayerError.NetworkAccessUnresolveError, null, e, getExceptionExtraDetails(videoId));
        } catch (JsonSyntaxException e) {
            if (!NetworkUtil.isConnectedNoRedirect())
                throw new FtvPlayerException(FtvPlayerError.NetworkAccessRedirectError, null, e, getExceptionExtraDetails(videoId));
            else
                throw new FtvPlayerException(FtvPlayerError.GioParseError, null, e, getExceptionExtraDetails(videoId));
        } catch (JsonParseException e) {
            throw new FtvPlayerException(FtvPlayerError.GioParseError, null, e, getExceptionExtraDetails(videoId));
        } catch (FtvPlayerException e) {
            // An FtvPlayerException from processStatusCode or fill keeps its error and only gains
            // the video details.
            e.addExtraDetails(getExceptionExtraDetails(videoId));
            throw e;
        } catch (Exception e) {
            // This also catches the IllegalArgumentException from an unparsable Date header and a
            // NullPointerException from a missing body.
            throw new FtvPlayerException(FtvPlayerError.GioUnknowError, null, e, getExceptionExtraDetails(videoId));
        }
    }

    public InfoOeuvre getInfoOeuvreFromWebServices(Context context, FtvVideo videoId, String countryCode) throws Exception {
        // Both the diffusion id and the catalog are derived from the same video value.
        String contentId = ContentHelper.extractDiffusionId(videoId.value);
        String catalog = ContentHelper.extractCatalog(videoId.value);
        String customUrl = videoId.gioUrl;

        // GIO_ID uses the content service with a catalog and ignores countryCode. Other types use
        // the gateway, with the custom gioUrl when one is set.
        if (videoId.type == FtvVideo.Type.GIO_ID) {
            gioResponse = doSynchronousGetInfosOeuvreRequest(contentId, catalog);
        } else {
            if (TextUtils.isEmpty(customUrl)) {
                gioResponse = doSynchronousGatewayGetInfosOeuvreRequest(context, contentId, countryCode);
            } else {
                gioResponse = doSynchronousCustomGetInfosOeuvreRequest(context, customUrl, contentId, countryCode);
            }
        }

        // Checked before parsing, so 4xx and 5xx replies throw before the body is read.
        processStatusCode(gioResponse, videoId);

        // Example: a GIO_ID video passes false and is read as legacy gio Content, while an ID
        // video passes true and is read as new-gio Content.
        return getInfoOeuvreFromResponse(gioResponse, videoId.type != FtvVideo.Type.GIO_ID);
    }

    /**
     * GIO_ID responses parse as legacy gio Content; all others parse as new-gio Content. Gson
     * returns null on an empty body, which the caller reports as GioUnknowError. The body is closed
     * once read.
     */
    private InfoOeuvre getInfoOeuvreFromResponse(Response<ResponseBody> response, boolean isNewGio) throws NullPointerException {
        BufferedReader buffer = getBufferedReaderByResponse(new InputStreamReader(response.body().byteStream(), CHARSET_DECODER));
        Gson gson = new Gson();
        try {
            return (InfoOeuvre) gson.fromJson(buffer, isNewGio ? Content.class : fr.telrobex.player.webservice.model.gio.Content.class);
        } finally {
            // Closing in finally releases the connection even when Gson throws. The exception
            // still propagates to callDefaultOrCustomGio for mapping.
            response.body().close();
        }
    }

    private BufferedReader getBufferedReaderByResponse(InputStreamReader inputStreamReader) {
        return new BufferedReader(inputStreamReader);
    }

    /**
     * Blocks the calling thread until the response arrives. It is protected so a subclass can
     * replace the request.
     */
    protected Response<ResponseBody> doSynchronousGetInfosOeuvreRequest(String contentId, String catalog) throws IOException {
        if (mContentWebService == null) {
            mContentWebService = new ContentWebService.Builder().getService(mContext, mEnvironment);
        }
        return mContentWebService.getInfosOeuvre(contentId, catalog).execute();
    }

    private Response<ResponseBody> doSynchronousGatewayGetInfosOeuvreRequest(Context context, String contentId, String countryCode) throws IOException {
        if (mGatewayWebService == null) {
            mGatewayWebService = new GatewayWebService.Builder().getService(mContext, mEnvironment);
        }
        // The content id is URL-encoded. The other arguments describe the connection, the app, the
        // OS and the device.
        return mGatewayWebService.getInfosOeuvre(
                URLEncoder.encode(contentId, Charsets.UTF_8.name()),
                NetworkUtil.getConnectionType(mContext),
                "5.0.3",
                VersionUtil.getApplicationVersionName(context),
                countryCode,
                "android",
                DeviceUtil.getOSVersion(),
                DeviceUtil.getDeviceModel(),
                DeviceUtil.getDeviceType(context),
                context.getPackageName()).execute();
    }

    private Response<ResponseBody> doSynchronousCustomGetInfosOeuvreRequest(Context context, String customUrl, String contentId, String countryCode) throws IOException {

        if (mGatewayWebService == null) {
            mGatewayWebService = new GatewayWebService.Builder().getService(mContext, mEnvironment);
        }
        // The encoded id is appended to customUrl with no separator, so customUrl must end where
        // the id begins. For example, a customUrl ending in "/" plus the id "a b" gives ".../a+b",
        // because URLEncoder turns a space into +.
        return mGatewayWebService.getCustomInfosOeuvre(
                customUrl + URLEncoder.encode(contentId, Charsets.UTF_8.name()),
                NetworkUtil.getConnectionType(mContext),
                "5.0.3",
                VersionUtil.getApplicationVersionName(context),
                countryCode,
                "android",
                DeviceUtil.getOSVersion(),
                DeviceUtil.getDeviceModel(),
                DeviceUtil.getDeviceType(context),
                context.getPackageName()).execute();
    }

    private void fillFtvVideoWithWebserviceInfoOeuvre(FtvVideo videoId, InfoOeuvre infoOeuvre, String countryCode) throws FtvPlayerException {
        if (TextUtils.isEmpty(videoId.getTitle())) {
            videoId.setTitle(infoOeuvre.getTitle());
        }

        videoId.setPreviewUrl(infoOeuvre.getImage());
        videoId.setSubtitle(infoOeuvre.getSoustitre());
        videoId.setDescription(infoOeuvre.getSynopsis());

        // Zero is never returned here: a missing or unparsable Date header throws instead.
        long tickTime = extractDateInMsFromHeader(gioResponse.headers());

        // This server time becomes the current date that the offline expiry check in retrieve also
        // reads.
        CurrentDateUtil.syncCurrentDate(mContext, tickTime);

        Video mediaToPlay = ContentExtractVideoHelper.extract(infoOeuvre, tickTime, countryCode);
        mediaToPlay.setContentType(videoId.getContentType());
        // This must precede completeMediaWithRealDuration, which copies this content id into the
        // media title and then replaces it with the info id.
        mediaToPlay.setContentId(videoId.value);
        completeMediaWithRealDuration(mediaToPlay, infoOeuvre);

        AkamaiUtil.checkAndSetAkamaiStaging(mediaToPlay);

        // Sprite sheets are stored only when thumbnails are enabled and the list is non-empty.
        // They are keyed by the new media's UUID, so each extracted media gets its own entry.
        if (mThumbnailsEnabled && infoOeuvre.getSpritesheet() != null && infoOeuvre.getSpritesheet().size() > 0) {
            videoId.getSpriteSheets().put(mediaToPlay.getUUID(), infoOeuvre.getSpritesheet());
        }

        // The media and content are set before the broadcast, so listeners see the filled video.
        videoId.setVideo(mediaToPlay);
        videoId.setContent(infoOeuvre);
        if (mBroadcaster != null) {
            mBroadcaster.sendSchedulerContentVideoExtracted(videoId);
        }
    }

    /**
     * Add here the duration of the media and customs
     * fields we want to display
     */
    private void completeMediaWithRealDuration(Video mediaToPlay, InfoOeuvre infoOeuvre) {
        // Either argument being null leaves the media unchanged.
        if (mediaToPlay == null || infoOeuvre == null) return;

        // A zero or negative real duration leaves the extracted duration in place. A
        // NumberFormatException from setDuration is only logged, and the remaining fields are
        // still set.
        if (infoOeuvre.getRealDuration() > 0) {
            try {
                mediaToPlay.setDuration(infoOeuvre.getRealDuration());
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "Error when trying to parse int real_duration from gio: " + infoOeuvre.getRealDuration());
            }
        }

        // At this point the content id still holds the video value set by the caller. That value
        // becomes the title, and isVideoLiveFromGio runs before the id is overwritten with the
        // info id.
        mediaToPlay.setTitle(mediaToPlay.getContentId());
        mediaToPlay.setLive(VideoLiveUtil.isVideoLiveFromGio(mediaToPlay));
        mediaToPlay.setContentId(infoOeuvre.getId());
        mediaToPlay.setGenre(infoOeuvre.getLevel3());
    }

    private long extractDateInMsFromHeader(Headers headers) {
        long tickTime = 0;

        try {
            final String dateHeader = headers.get("Date");
            if (!android.text.TextUtils.isEmpty(dateHeader)) {
                // A parse failure is logged and leaves tickTime at 0, which the check below turns
                // into an exception.
                tickTime = HEADER_DATE_FORMAT.parse(dateHeader).getTime();
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }

        if (tickTime == 0) {
            throw new IllegalArgumentException("\"Date\" attribut from ws response header cannot be correctly parse.\n" + headers);
        }

        return tickTime;
    }

    private void processStatusCode(Response response, FtvVideo videoId) throws FtvPlayerException {
        // Handling error in gio 4xx (contentId not exist etc...)
        int statusCode = response.code();
        // Integer division gives the status family; for example 404 gives 4 and 503 gives 5. Any
        // other family, 2xx and 3xx included, falls through, and the body is parsed.
        int statusCodeFamily = statusCode / 100;

        if (statusCodeFamily == 4) {
            ErrorResponse error = null;
            try {
                // A body that fails to parse is only logged. The error then stays null and is
                // reported as a plain GioReturn4xxError.
                error = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error when parsing error 4xx response: ", e);
            }

            if (error == null || TextUtils.isEmpty(error.getMessage())) {
                throw new FtvPlayerException(FtvPlayerError.GioReturn4xxError, null, "Status code: " + statusCode, getExceptionExtraDetails(videoId));
            }

            // The gio code and message are written onto the shared GioReturnErrorWithMessage
            // object, and the gio id replaces the video's value. That value then appears in the
            // exception details. A reply without a code gets the object's own 2005 back.
            FtvPlayerError gioError = FtvPlayerError.GioReturnErrorWithMessage;
            gioError.code = error.getCode() != null ? error.getCode() : 2005;
            if (error.getId() != null) videoId.value = error.getId();
            gioError.message = error.getMessage();

            throw new FtvPlayerException(gioError, null, "Status code: " + statusCode, getExceptionExtraDetails(videoId), error.getMessage());
        } else if (statusCodeFamily == 5) {
            throw new FtvPlayerException(FtvPlayerError.GioReturn5xxError, null, "Status code: " + statusCode, getExceptionExtraDetails(videoId));
        }
    }

    private String getExceptionExtraDetails(FtvVideo videoId) {
        // If processStatusCode has replaced the value with the gio error id, the details show that
        // id. Example: a GIO_ID video with value 123 gives "Video GIO_ID : 123".
        if (videoId == null) return "";

        return "Video " + videoId.type + " : " + videoId.value;
    }
}
