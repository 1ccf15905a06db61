/*
 * Carries the four ad identifiers of a new-gio pub block. Gson fills them from the csid, caid,
 * afid and sfid keys, and Content reads them through its matching getters.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pub implements Parcelable {
    @SerializedName("csid")
    @Expose
    public String csid;

    @SerializedName("caid")
    @Expose
    public String caid;

    @SerializedName("afid")
    @Expose
    public String afid;

    @SerializedName("sfid")
    @Expose
    public String sfid;


    /**
     * Reads the strings in the order csid, caid, afid, sfid, the same order writeToParcel writes
     * them. readString returns null wherever null was written.
     */
    protected Pub(Parcel in) {
        csid = in.readString();
        caid = in.readString();
        afid = in.readString();
        sfid = in.readString();
    }

    public static final Creator<Pub> CREATOR = new Creator<Pub>() {
        @Override
        public Pub createFromParcel(Parcel in) {
            return new Pub(in);
        }

        @Override
        public Pub[] newArray(int size) {
            return new Pub[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep this order in step with the Parcel constructor, or values land in the wrong fields.
        parcel.writeString(csid);
        parcel.writeString(caid);
        parcel.writeString(afid);
        parcel.writeString(sfid);
    }


    public String getCsid() {
        return csid;
    }

    public String getCaid() {
        return caid;
    }

    public String getAfid() {
        return afid;
    }

    public String getSfid() {
        return sfid;
    }
}
