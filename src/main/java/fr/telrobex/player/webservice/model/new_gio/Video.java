/*
 * Holds the playable part of a new-gio response, all mapped by Gson from JSON keys: stream URL,
 * format, duration, live and DVR flags, offline rights, DRM and certificate data, spritesheets and
 * a token. Content reads it to answer duration, spritesheet and token queries and to build the old
 * gio Video in getVideos. Values travel through a parcel in one fixed order, shared by
 * writeToParcel and the Parcel constructor.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Video implements Parcelable {

    /**
     * Starts null and stays null when the JSON has no spritesheets key, so getSpritesheets can
     * return null.
     */
    @SerializedName("spritesheets")
    @Expose
    private List<String> mSpritesheets = null;

    /**
     * Missing numeric and boolean keys leave 0 and false. These values reach Content and the
     * converted video unchanged.
     */
    @SerializedName("duration")
    @Expose
    private int mDuration;

    @SerializedName("is_live")
    @Expose
    private boolean mIsLive;

    @SerializedName("drm")
    @Expose
    private String mDrm;

    @SerializedName("format")
    @Expose
    private String mFormat;

    @SerializedName("code_erreur")
    @Expose
    private String mCodeErreur;

    @SerializedName("is_DVR")
    @Expose
    private boolean mIsDVR;

    @SerializedName("offline_rights")
    @Expose
    private boolean mOfflineRights;

    @SerializedName("url")
    @Expose
    private String mUrl;

    @SerializedName("CERT")
    @Expose
    private String mCERT;

    @SerializedName("embed")
    @Expose
    private boolean mEmbed;

    @SerializedName("token")
    @Expose
    private String mToken;

    public Video() {}

    public int getDuration() {
        return mDuration;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public List<String> getSpritesheets() {
        return mSpritesheets;
    }

    public String getFormat() {
        return mFormat;
    }

    public boolean hasOfflineRights() {
        return mOfflineRights;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getToken() {
        return mToken;
    }

    /****************** PARCELABLE ***********************/

    protected Video(Parcel in) {
        mDuration = in.readInt();
        // Each boolean travels as one byte: 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
        mIsLive = in.readByte() != 0;
        // createStringArrayList returns null when writeStringList was given null, so a missing
        // spritesheet list stays null.
        mSpritesheets = in.createStringArrayList();
        mDrm = in.readString();
        mFormat = in.readString();
        mCodeErreur = in.readString();
        mIsDVR = in.readByte() != 0;
        mOfflineRights = in.readByte() != 0;
        mUrl = in.readString();
        mCERT = in.readString();
        mEmbed = in.readByte() != 0;
        mToken = in.readString();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is duration, live flag, spritesheets, then the remaining strings and flags. It
        // must match the Parcel constructor field for field.
        dest.writeInt(mDuration);
        dest.writeByte((byte) (mIsLive ? 1 : 0));
        dest.writeStringList(mSpritesheets);
        dest.writeString(mDrm);
        dest.writeString(mFormat);
        dest.writeString(mCodeErreur);
        dest.writeByte((byte) (mIsDVR ? 1 : 0));
        dest.writeByte((byte) (mOfflineRights ? 1 : 0));
        dest.writeString(mUrl);
        dest.writeString(mCERT);
        dest.writeByte((byte) (mEmbed ? 1 : 0));
        dest.writeString(mToken);
    }
}
