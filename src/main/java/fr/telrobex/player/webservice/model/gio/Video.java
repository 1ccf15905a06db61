/*
 * Describes one playable stream, filled from JSON through Gson names or through setters, and
 * passed between components as a Parcelable. Each new instance gets a random UUID, and parcelling
 * keeps that UUID, so a copy keeps the same identity. setUrl also sets the playback path. The enum
 * contentType is stored as its ordinal, with -1 standing for null.
 */
package fr.telrobex.player.webservice.model.gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import fr.telrobex.player.core.video.ContentType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Video implements Parcelable {

    /**
     * Assigned on construction; the Parcel constructor overwrites it with the UUID that was
     * written.
     */
    private UUID uuid = UUID.randomUUID();
    private String title;
    private String format;
    private String url_secure;
    private String statut;
    /**
     * Has no setter; it is filled only from JSON or a Parcel.
     */
    private List<String> geoblocage;

    /**
     * Like geoblocage, this list has no setter.
     */
    @SerializedName("plages_ouverture")
    private List<PlageOuverture> plageOuvertures;

    /**
     * Defaults to true until JSON or setDroitsHorsConnexion says otherwise.
     */
    @SerializedName("droits_lecture_hors_connexion")
    private boolean droitsHorsConnexion = true;

    private String videoPath;

    /**
     * Stays 0 unless setDuration or a Parcel supplies a value.
     */
    private int duration = 0;

    private String drmPolicy;

    /**
     * Has no getter here; it is set and then carried through parcelling.
     */
    private ContentType contentType;

    private boolean live;

    private String contentId;

    private String genre;

    public Video() {
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getUrl() {
        return url_secure;
    }

    /**
     * Also sets videoPath, so getVideoPath follows the URL; a later setVideoPath changes only the
     * path.
     */
    public void setUrl(String url) {
        this.url_secure = url;
        videoPath = url;
    }

    public List<PlageOuverture> getPlageOuvertures() {
        return plageOuvertures;
    }

    public List<String> getGeoblocage() {
        return geoblocage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDroitsHorsConnexion(boolean droitsHorsConnexion) {
        this.droitsHorsConnexion = droitsHorsConnexion;
    }

    public void setDrmPolicy(String drmPolicy) {
        this.drmPolicy = drmPolicy;
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Must mirror the exact order of writeToParcel.
     */
    protected Video(Parcel in) {
        this.uuid = (UUID) in.readSerializable();
        this.title = in.readString();
        this.format = in.readString();
        this.url_secure = in.readString();
        this.statut = in.readString();
        this.geoblocage = in.createStringArrayList();
        // A fresh list is filled in place, so plageOuvertures is non-null after unparcelling.
        this.plageOuvertures = new ArrayList<>();
        in.readList(this.plageOuvertures, PlageOuverture.class.getClassLoader());
        // Booleans travel as one byte each, where any non-zero value means true.
        this.droitsHorsConnexion = in.readByte() != 0;
        this.videoPath = in.readString();
        this.duration = in.readInt();
        this.drmPolicy = in.readString();
        int tmpContentType = in.readInt();
        // -1 restores null; otherwise the value indexes values(), so ordinal 2 gives values()[2],
        // the constant declared third.
        this.contentType = tmpContentType == -1 ? null : ContentType.values()[tmpContentType];
        this.live = in.readByte() != 0;
        this.contentId = in.readString();
        this.genre = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.format);
        dest.writeString(this.url_secure);
        dest.writeString(this.statut);
        dest.writeStringList(this.geoblocage);
        dest.writeList(this.plageOuvertures);
        // Written as 1 or 0 to match the byte test on the read side.
        dest.writeByte(this.droitsHorsConnexion ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoPath);
        dest.writeInt(this.duration);
        dest.writeString(this.drmPolicy);
        // null becomes -1 because enum ordinals start at 0.
        dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
        dest.writeByte(this.live ? (byte) 1 : (byte) 0);
        dest.writeString(this.contentId);
        dest.writeString(this.genre);
    }
}
