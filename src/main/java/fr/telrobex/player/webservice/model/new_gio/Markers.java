/*
 * Groups the pub and estat blocks that Gson reads from a new-gio markers object. Content takes ad
 * identifiers from pub and tracking values from estat, and either field may be null.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Markers implements Parcelable {
    @SerializedName("pub")
    @Expose
    public Pub mPub;

    @SerializedName("estat")
    @Expose
    public Estat mEstat;

    /****************** PARCELABLE ***********************/

    protected Markers(Parcel in) {
        // Estat is read before pub, matching writeToParcel. A null written for a missing block
        // reads back as null.
        mEstat = in.readParcelable(Meta.class.getClassLoader());
        mPub = in.readParcelable(Pub.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mEstat, i);
        parcel.writeParcelable(mPub, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Markers> CREATOR = new Creator<Markers>() {
        @Override
        public Markers createFromParcel(Parcel in) {
            return new Markers(in);
        }

        @Override
        public Markers[] newArray(int size) {
            return new Markers[size];
        }
    };

    public Pub getPub() {
        return mPub;
    }

    public Estat getEstat() {
        return mEstat;
    }


}
