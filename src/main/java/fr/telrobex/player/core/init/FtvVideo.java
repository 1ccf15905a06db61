package fr.telrobex.player.core.init;

import fr.telrobex.player.core.video.ContentType;
import fr.telrobex.player.util.TextUtils;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.model.gio.Video;
import fr.telrobex.player.webservice.service.token.TokenLiveHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each instance gets its own random uniqueId, so two videos built from the same value are still
 * distinct.
 */
public abstract class FtvVideo implements Serializable {

    /**
     * Different type of video we can receive
     */
    public enum Type {
        /**
         * Id that is passed to content_id
         */
        GIO_ID,
        /**
         * Id used to retrieve the content (diffusionId)
         */
        ID,
        /**
         * Path of the video to stream
         */
        PATH,
        /**
         * Local video
         */
        LOCAL,
        /**
         * Cached offline video (from external cache tools)
         */
        OFFLINE
    }

    /**
     * Id to differentiate videos, randomly created by FtvVideo
     */
    public final UUID uniqueId = UUID.randomUUID();
    /**
     * Type of the video
     */
    public final Type type;
    /**
     * Url to a custom gio
     */
    public final String gioUrl;

    /**
     * Title given by user and updated by GET INFO OEUVRE
     */
    private String title;

    /**
     * Value used to play the video
     */
    public String value;

    private String subtitle;
    private ContentType contentType;

    private String previewUrl;

    private String description;
    /**
     * Video representation from the WS GetInfoOeuvre
     */
    private Video mVideo;

    /**
     * InfoOeuvre from the WS GetInfoOeuvre
     */
    private InfoOeuvre mContent;

    /**
     * A map which links the media UUID to its sprite sheets
     */
    private Map<UUID, List<String>> mSpriteSheets = new HashMap<>();

    /**
     * Flag to recognize if the content is launched
     */
    public boolean mLaunched;
    /**
     * Flag to recognize if the preRoll is played
     */
    public boolean mPrerollIsPlayed;

    /**
     * Starts at 0, so isExpired() is true until refreshExpirationTime() has been called once.
     */
    private long mGlobalExpirationTimeMs;

    protected FtvVideo(Type type, String title, String value, ContentType contentType, String gioUrl) {
        this.type = type;
        this.title = title;
        this.value = value;
        this.contentType = contentType;
        this.gioUrl = gioUrl;
    }

    /**
     * Content type defaults to ContentType.DEFAULT.
     */
    protected FtvVideo(Type type, String title, String value, String gioUrl) {
        this(type, title, value, ContentType.DEFAULT, gioUrl);
    }

    /**
     * Builds an ID-type video with no title and no custom gio URL.
     */
    public static FtvVideoId createFromId(String id) {
        return new FtvVideoId(null, id, null);
    }

    /**
     * Example: a 25-character string becomes its first 20 characters plus "...", 23 in all.
     * Strings of 20 characters or fewer are unchanged.
     */
    private String getTruncatedString(String string) {
        return string.length() > 20 ? string.substring(0, 20) + "..." : string;
    }

    @Override
    public String toString() {
        // ID values are printed in full; values of every other type are cut to 20 characters. A
        // null title prints as "null". Only the first 6 characters of uniqueId are shown.
        String valueTrunc = type != FtvVideo.Type.ID ? getTruncatedString(value) : value;
        String titleTrunc = title != null ? getTruncatedString(title) : title;
        return "[" + type.name() + ":" + valueTrunc + "(" + uniqueId.toString().substring(0, 6) + ")] \"" + titleTrunc + "\"";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public Video getVideo() {
        return mVideo;
    }

    public void setVideo(Video video) {
        this.mVideo = video;
    }

    /**
     * Reads mVideo, which stays null until setVideo() has been called.
     */
    public boolean isLive() {
        return mVideo.isLive();
    }

    /**
     * Returns the live map, not a copy; ContentRetriever adds entries to it directly.
     */
    public Map<UUID, List<String>> getSpriteSheets() {
        return mSpriteSheets;
    }

    public void setContent(InfoOeuvre content) {
        this.mContent = content;
    }

    public InfoOeuvre getInfoOeuvre() {
        return mContent;
    }

    public long getGlobalExpirationTimeMs() {
        return mGlobalExpirationTimeMs;
    }

    /**
     * 600000 ms is 10 minutes from now.
     */
    public void refreshExpirationTime() {
        mGlobalExpirationTimeMs = System.currentTimeMillis() + 600000L;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > mGlobalExpirationTimeMs;
    }

    /**
     * Decides whether playback needs a token. A content type other than DEFAULT, and LOCAL or
     * OFFLINE videos, never do. When the new-gio content is loaded, a token is needed only if it
     * carries a non-empty token. Otherwise one is needed when the media URL contains any domain in
     * TokenLiveHelper.URL_DOMAINS_NEED_TOKENIZER, and never before mVideo has a URL.
     */
    public boolean needToken() {
        if (!ContentType.DEFAULT.equals(contentType)) {
            return false;
        }
        if (type == Type.LOCAL || type == Type.OFFLINE) {
            // Video that don't need to be tokenize
            return false;
        } else {
            if (mContent != null && mContent.isNewGio()) {
                return !TextUtils.isEmpty(mContent.getToken());
            } else {
                for (String needTokenDomain : TokenLiveHelper.URL_DOMAINS_NEED_TOKENIZER) {
                    if (mVideo != null && mVideo.getUrl() != null && mVideo.getUrl().contains(needTokenDomain))
                        return true;
                }
                return false;
            }
        }
    }
}
