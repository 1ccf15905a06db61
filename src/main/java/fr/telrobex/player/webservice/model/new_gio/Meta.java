/*
 * Holds four optional strings that Gson fills from the JSON keys named in @SerializedName. As a
 * Parcelable, it can be passed in an Intent or Bundle: writeToParcel writes the strings in a fixed
 * order, and CREATOR rebuilds the object through the parcel constructor.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The content's description from the "meta" block. Every field is an optional string.
 */
public class Meta implements Parcelable {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("additional_title")
    @Expose
    public String additionalTitle;

    @SerializedName("image_url")
    @Expose
    public String imageUrl;

    protected Meta(Parcel in) {
        // Read order must match writeToParcel.
        id = in.readString();
        title = in.readString();
        additionalTitle = in.readString();
        imageUrl = in.readString();
    }

    /**
     * The Parcelable mechanism looks up this static CREATOR field to rebuild instances;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<Meta> CREATOR = new Creator<Meta>() {
        @Override
        public Meta createFromParcel(Parcel in) {
            return new Meta(in);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null, so a field absent from the JSON survives the round trip as
        // null.
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(additionalTitle);
        parcel.writeString(imageUrl);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAdditionalTitle() {
        return additionalTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
