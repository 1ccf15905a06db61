/*
 * Adapts one new-gio response, which Gson fills with video, meta and markers parts, to the
 * InfoOeuvre interface the player reads. Titles, id and image come from Meta; duration,
 * spritesheets and token come from Video; tracking values come from the markers' Estat block and
 * ad identifiers from its Pub block. Each getter returns null, or 0, when the part it needs is
 * absent. getVideos turns the single new-gio Video into the old gio Video type and caches the
 * result. For Android parcels, the three parts and the cached list are written in one fixed order,
 * and the Parcel constructor reads them back in that same order.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.telrobex.player.webservice.model.InfoOeuvre;

import java.util.ArrayList;
import java.util.List;

/**
 * Most InfoOeuvre getters delegate to one of the three Gson-filled parts; getVideos is the only
 * method that builds and keeps derived state.
 */
public class Content implements InfoOeuvre {

    /**
     * Single-element list in the old gio model, empty when there is no video. It stays null until getVideos() first runs, and it
     * is carried through the parcel so an unmarshalled copy keeps it.
     */
    private List<fr.telrobex.player.webservice.model.gio.Video> videos;

    /**
     * Public no-argument constructor, so Gson can create the instance before it sets video, meta
     * and markers from the JSON.
     */
    public Content() {}

    /**
     * Returns the raw new-gio video, which may be null; the getters below null-check it before
     * they use it.
     */
    public Video getVideo() {
        return mVideo;
    }

    public Meta getMeta() {
        return mMeta;
    }

    /**
     * L'API new gio retourne une seule {@link Video}, il faut reconstruire la liste
     */
    @Override
    public List<fr.telrobex.player.webservice.model.gio.Video> getVideos() {
        // The list is built once, so later changes to mVideo or mMeta do not reach it. A copy read
        // from a parcel reuses the stored list rather than rebuilding it.
        if (videos == null) {
            videos = new ArrayList<>();
            // Without a video the list stays empty.
            if (getVideo() == null) {
                return videos;
            }
            // Converts to the old gio Video type that the getVideos signature requires.
            fr.telrobex.player.webservice.model.gio.Video video = new fr.telrobex.player.webservice.model.gio.Video();
            // The title comes from meta rather than from the video object, so it is null when meta
            // is absent.
            video.setTitle(getTitle());
            // Duration goes through getRealDuration, so a video with duration 120 gives a copy
            // with 120. The video is known to be non-null here, so the 0 fallback cannot apply.
            video.setDuration(getRealDuration());
            video.setFormat(getVideo().getFormat());
            video.setUrl(getVideo().getUrl());
            video.setLive(getVideo().isLive());
            // The same URL fills both url and videoPath on the converted video.
            video.setVideoPath(getVideo().getUrl());
            video.setDroitsHorsConnexion(getVideo().hasOfflineRights());

            videos.add(video);
        }
        return videos;
    }

    /**
     * Estat-backed tracking getters each return null when there are no markers or they carry no
     * estat block.
     */
    @Override
    public String getLevel1() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getLevel1();
        }
        return null;
    }

    @Override
    public String getLevel2() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getLevel2();
        }
        return null;
    }

    @Override
    public String getLevel3() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getLevel3();
        }
        return null;
    }

    @Override
    public String getLevel4() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getLevel4();
        }
        return null;
    }

    @Override
    public String getLevel5() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getLevel5();
        }
        return null;
    }

    /**
     * Identity fields read from meta: id, title, subtitle and image. Each returns null when meta
     * is absent, and getSoustitre maps to meta's additional title.
     */
    @Override
    public String getId() {
        if (getMeta() != null) {
            return getMeta().getId();
        }
        return null;
    }

    @Override
    public String getTitle() {

        if (getMeta() != null) {
            return getMeta().getTitle();
        }
        return null;
    }

    @Override
    public String getSoustitre() {

        if (getMeta() != null) {
            return getMeta().getAdditionalTitle();
        }
        return null;
    }

    @Override
    public String getImage() {
        if (getMeta() != null) {
            return getMeta().getImageUrl();
        }
        return null;
    }

    /**
     * Returns the video's own list, which is also null when the JSON had no spritesheets.
     */
    @Override
    public List<String> getSpritesheet() {
        if (getVideo() != null) {
            return getVideo().getSpritesheets();
        }
        return null;
    }

    /**
     * A missing video gives 0, so callers cannot tell a missing video from one whose duration is
     * 0.
     */
    @Override
    public int getRealDuration() {
        if (getVideo() != null) {
            return getVideo().getDuration();
        }
        return 0;
    }

    /**
     * Always 0 for this model, because no field here supplies a timestamp.
     */
    @Override
    public long getTimestamp() {
        return 0;
    }

    /**
     * Gson fills these three fields from the video, meta and markers keys. Any key missing from
     * the JSON leaves its field null.
     */
    @SerializedName("video")
    @Expose
    private Video mVideo;

    @SerializedName("meta")
    @Expose
    private Meta mMeta;

    /**
     * Public, unlike the other two parts, so it can be read or set directly without a getter.
     */
    @SerializedName("markers")
    @Expose
    public Markers mMarkers;

    /**
     * Fixed at true; the synopsis and OAS tag below are fixed at null because this model has no
     * source for them.
     */
    @Override
    public boolean isNewGio() {
        return true;
    }

    @Override
    public String getSynopsis() {
        return null;
    }

    @Override
    public String getTagOas() {
        return null;
    }

    /**
     * Serial, stream and media values follow the same estat null rule as the level getters.
     */
    @Override
    public String getSerial() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getSerial();
        }
        return null;
    }

    @Override
    public String getStreamGenre() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getStreamGenre();
        }
        return null;
    }

    @Override
    public String getCrmID() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getCrmID();
        }
        return null;
    }

    @Override
    public String getDom() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getDom();
        }
        return null;
    }

    @Override
    public String getStreamName() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getStreamName();
        }
        return null;
    }

    @Override
    public String getNewLevel1() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel1();
        }
        return null;
    }

    @Override
    public String getNewLevel2() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel2();
        }
        return null;
    }

    @Override
    public String getNewLevel3() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel3();
        }
        return null;
    }

    @Override
    public String getNewLevel4() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel4();
        }
        return null;
    }

    @Override
    public String getNewLevel5() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel5();
        }
        return null;
    }

    @Override
    public String getNewLevel6() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel6();
        }
        return null;
    }

    @Override
    public String getNewLevel7() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel7();
        }
        return null;
    }

    @Override
    public String getNewLevel8() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel8();
        }
        return null;
    }


    @Override
    public String getNewLevel10() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel10();
        }
        return null;
    }

    @Override
    public String getNewLevel11() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getNewLevel11();
        }
        return null;
    }

    @Override
    public String getMediaChannel() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getMediaChannel();
        }
        return null;
    }


    @Override
    public String getMediaContentId() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getMediaContentId();
        }
        return null;
    }

    @Override
    public String getMediaDiffMode() {
        if (mMarkers != null && mMarkers.getEstat() != null) {
            return mMarkers.getEstat().getMediaDiffMode();
        }
        return null;
    }

    /**
     * Reads mVideo directly rather than through getVideo. Returns null when there is no video or
     * the video has no token.
     */
    @Override
    public String getToken() {
        if(mVideo != null) {
            return mVideo.getToken();
        }
        return null;
    }

    /**
     * Ad identifiers come from the markers' pub block. Like the estat getters, they need both
     * markers and pub to be present, and return null otherwise.
     */
    @Override
    public String getCsid() {
        if (mMarkers != null && mMarkers.getPub() != null) {
            return mMarkers.getPub().getCsid();
        }
        return null;
    }

    @Override
    public String getCaid() {
        if (mMarkers != null && mMarkers.getPub() != null) {
            return mMarkers.getPub().getCaid();
        }
        return null;
    }

    @Override
    public String getSfid() {
        if (mMarkers != null && mMarkers.getPub() != null) {
            return mMarkers.getPub().getSfid();
        }
        return null;
    }

    @Override
    public String getAfid() {
        if (mMarkers != null && mMarkers.getPub() != null) {
            return mMarkers.getPub().getAfid();
        }
        return null;
    }

    /****************** PARCELABLE ***********************/

    protected Content(Parcel in) {
        // Reads the parts in exactly the order writeToParcel writes them. Changing one side
        // without the other would put every later value in the wrong field.
        mVideo = in.readParcelable(Video.class.getClassLoader());
        mMeta = in.readParcelable(Meta.class.getClassLoader());
        mMarkers = in.readParcelable(Markers.class.getClassLoader());
        // A list that was never built is written as null, and createTypedArrayList gives null
        // back, so the copy builds its list on the first getVideos call.
        videos = in.createTypedArrayList(fr.telrobex.player.webservice.model.gio.Video.CREATOR);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is video, meta, markers, then the converted list; the Parcel constructor
        // depends on this order.
        dest.writeParcelable(mVideo, flags);
        dest.writeParcelable(mMeta, flags);
        dest.writeParcelable(mMarkers, flags);
        dest.writeTypedList(videos);
    }

    /**
     * Parcel lookups find this field by its name, so it must stay public, static and named
     * CREATOR.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
