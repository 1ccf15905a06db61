/*
 * Holds the tracking values of the estat block inside new-gio markers, which Gson maps from JSON
 * keys with the same names. All twenty-eight fields are nullable strings. Content reads them
 * through the getters, and each getter only returns its field. writeToParcel and the Parcel
 * constructor walk the same twenty-eight fields in the same order. They use writeValue and
 * readValue, so null values survive the round trip.
 */
package fr.telrobex.player.webservice.model.new_gio;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Estat implements Parcelable {

    /**
     * Kept next to the protected Parcel constructor so that Gson and other callers can still
     * create an empty instance.
     */
    public Estat() { }

    /**
     * Each SerializedName matches its JSON key exactly, including the capitals in crmID. Expose
     * makes a field count when Gson is set to handle only exposed fields.
     */
    @SerializedName("serial")
    @Expose
    private String serial;
    /**
     * level1 to level5 form the first series of level values. Content exposes them through
     * getLevel1 to getLevel5.
     */
    @SerializedName("level1")
    @Expose
    private String level1;
    @SerializedName("level2")
    @Expose
    private String level2;
    @SerializedName("level3")
    @Expose
    private String level3;
    @SerializedName("level4")
    @Expose
    private String level4;
    @SerializedName("level5")
    @Expose
    private String level5;
    /**
     * Stream genre, crmID, dom and stream name stay null when the JSON omits them, and Content
     * passes them on unchanged.
     */
    @SerializedName("streamGenre")
    @Expose
    private String streamGenre;
    @SerializedName("crmID")
    @Expose
    private String crmID;
    @SerializedName("dom")
    @Expose
    private String dom;
    @SerializedName("streamName")
    @Expose
    private String streamName;
    /**
     * newLevel1 to newLevel15 form a second series, separate from level1 to level5. All fifteen
     * are written to and read from the parcel, whether or not they have accessors.
     */
    @SerializedName("newLevel1")
    @Expose
    private String newLevel1;
    @SerializedName("newLevel2")
    @Expose
    private String newLevel2;
    @SerializedName("newLevel3")
    @Expose
    private String newLevel3;
    @SerializedName("newLevel4")
    @Expose
    private String newLevel4;
    @SerializedName("newLevel5")
    @Expose
    private String newLevel5;
    @SerializedName("newLevel6")
    @Expose
    private String newLevel6;
    @SerializedName("newLevel7")
    @Expose
    private String newLevel7;
    @SerializedName("newLevel8")
    @Expose
    private String newLevel8;
    @SerializedName("newLevel9")
    @Expose
    private String newLevel9;
    @SerializedName("newLevel10")
    @Expose
    private String newLevel10;
    @SerializedName("newLevel11")
    @Expose
    private String newLevel11;
    @SerializedName("newLevel12")
    @Expose
    private String newLevel12;
    @SerializedName("newLevel13")
    @Expose
    private String newLevel13;
    @SerializedName("newLevel14")
    @Expose
    private String newLevel14;
    @SerializedName("newLevel15")
    @Expose
    private String newLevel15;
    /**
     * The three media values come last in the parcel order.
     */
    @SerializedName("mediaContentId")
    @Expose
    private String mediaContentId;
    @SerializedName("mediaDiffMode")
    @Expose
    private String mediaDiffMode;
    @SerializedName("mediaChannel")
    @Expose
    private String mediaChannel;

    /**
     * Plain accessors with no checks. Setters accept null or any string, and getters return
     * whatever Gson or a setter stored last.
     */
    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getLevel1() {
        return level1;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public String getLevel2() {
        return level2;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    public String getLevel3() {
        return level3;
    }

    public void setLevel3(String level3) {
        this.level3 = level3;
    }

    public String getLevel4() {
        return level4;
    }

    public void setLevel4(String level4) {
        this.level4 = level4;
    }

    public String getLevel5() {
        return level5;
    }

    public void setLevel5(String level5) {
        this.level5 = level5;
    }

    public String getStreamGenre() {
        return streamGenre;
    }

    public void setStreamGenre(String streamGenre) {
        this.streamGenre = streamGenre;
    }

    public String getCrmID() {
        return crmID;
    }

    public void setCrmID(String crmID) {
        this.crmID = crmID;
    }

    public String getDom() {
        return dom;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    /**
     * Accessors for the second level series; Content reads newLevel1 to newLevel8 through these.
     */
    public String getNewLevel1() {
        return newLevel1;
    }

    public void setNewLevel1(String newLevel1) {
        this.newLevel1 = newLevel1;
    }

    public String getNewLevel2() {
        return newLevel2;
    }

    public void setNewLevel2(String newLevel2) {
        this.newLevel2 = newLevel2;
    }

    public String getNewLevel3() {
        return newLevel3;
    }

    public void setNewLevel3(String newLevel3) {
        this.newLevel3 = newLevel3;
    }

    public String getNewLevel4() {
        return newLevel4;
    }

    public void setNewLevel4(String newLevel4) {
        this.newLevel4 = newLevel4;
    }

    public String getNewLevel5() {
        return newLevel5;
    }

    public void setNewLevel5(String newLevel5) {
        this.newLevel5 = newLevel5;
    }

    public String getNewLevel6() {
        return newLevel6;
    }

    public void setNewLevel6(String newLevel6) {
        this.newLevel6 = newLevel6;
    }

    public String getNewLevel7() {
        return newLevel7;
    }

    public void setNewLevel7(String newLevel7) {
        this.newLevel7 = newLevel7;
    }

    public String getNewLevel8() {
        return newLevel8;
    }

    public void setNewLevel8(String newLevel8) {
        this.newLevel8 = newLevel8;
    }

    public void setNewLevel9(String newLevel9) {
        this.newLevel9 = newLevel9;
    }

    /**
     * Content reads these two through getNewLevel10 and getNewLevel11.
     */
    public String getNewLevel10() {
        return newLevel10;
    }

    public void setNewLevel10(String newLevel10) {
        this.newLevel10 = newLevel10;
    }

    public String getNewLevel11() {
        return newLevel11;
    }

    public void setNewLevel11(String newLevel11) {
        this.newLevel11 = newLevel11;
    }

    /**
     * These accessors feed Content's getMediaContentId, getMediaDiffMode and getMediaChannel.
     */
    public String getMediaContentId() {
        return mediaContentId;
    }

    public void setMediaContentId(String mediaContentId) {
        this.mediaContentId = mediaContentId;
    }

    public String getMediaDiffMode() {
        return mediaDiffMode;
    }

    public void setMediaDiffMode(String mediaDiffMode) {
        this.mediaDiffMode = mediaDiffMode;
    }

    public String getMediaChannel() {
        return mediaChannel;
    }

    public void setMediaChannel(String mediaChannel) {
        this.mediaChannel = mediaChannel;
    }


    /****************** PARCELABLE ***********************/

    protected Estat(Parcel in) {
        // readValue reads back the type tag that writeValue stored. A null written for a missing
        // field therefore comes back as null, and each cast to String holds.
        serial = (String) in.readValue(String.class.getClassLoader());
        level1 = (String) in.readValue(String.class.getClassLoader());
        level2 = (String) in.readValue(String.class.getClassLoader());
        level3 = (String) in.readValue(String.class.getClassLoader());
        level4 = (String) in.readValue(String.class.getClassLoader());
        level5 = (String) in.readValue(String.class.getClassLoader());
        streamGenre = (String) in.readValue(String.class.getClassLoader());
        crmID = (String) in.readValue(String.class.getClassLoader());
        dom = (String) in.readValue(String.class.getClassLoader());
        streamName = (String) in.readValue(String.class.getClassLoader());
        newLevel1 = (String) in.readValue(String.class.getClassLoader());
        newLevel2 = (String) in.readValue(String.class.getClassLoader());
        newLevel3 = (String) in.readValue(String.class.getClassLoader());
        newLevel4 = (String) in.readValue(String.class.getClassLoader());
        newLevel5 = (String) in.readValue(String.class.getClassLoader());
        newLevel6 = (String) in.readValue(String.class.getClassLoader());
        newLevel7 = (String) in.readValue(String.class.getClassLoader());
        newLevel8 = (String) in.readValue(String.class.getClassLoader());
        // newLevel9 and newLevel12 to newLevel15 must be read here as well, because they are
        // written. Skipping one would shift every later field by one value.
        newLevel9 = (String) in.readValue(String.class.getClassLoader());
        newLevel10 = (String) in.readValue(String.class.getClassLoader());
        newLevel11 = (String) in.readValue(String.class.getClassLoader());
        newLevel12 = (String) in.readValue(String.class.getClassLoader());
        newLevel13 = (String) in.readValue(String.class.getClassLoader());
        newLevel14 = (String) in.readValue(String.class.getClassLoader());
        newLevel15 = (String) in.readValue(String.class.getClassLoader());
        mediaContentId = (String) in.readValue(String.class.getClassLoader());
        mediaDiffMode = (String) in.readValue(String.class.getClassLoader());
        mediaChannel = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * No file descriptors are written, so this reports 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes serial first and mediaChannel last, the order the Parcel constructor expects. A field
     * added here must be added at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(serial);
        dest.writeValue(level1);
        dest.writeValue(level2);
        dest.writeValue(level3);
        dest.writeValue(level4);
        dest.writeValue(level5);
        dest.writeValue(streamGenre);
        dest.writeValue(crmID);
        dest.writeValue(dom);
        dest.writeValue(streamName);
        dest.writeValue(newLevel1);
        dest.writeValue(newLevel2);
        dest.writeValue(newLevel3);
        dest.writeValue(newLevel4);
        dest.writeValue(newLevel5);
        dest.writeValue(newLevel6);
        dest.writeValue(newLevel7);
        dest.writeValue(newLevel8);
        dest.writeValue(newLevel9);
        dest.writeValue(newLevel10);
        dest.writeValue(newLevel11);
        dest.writeValue(newLevel12);
        dest.writeValue(newLevel13);
        dest.writeValue(newLevel14);
        dest.writeValue(newLevel15);
        dest.writeValue(mediaContentId);
        dest.writeValue(mediaDiffMode);
        dest.writeValue(mediaChannel);
    }

    /**
     * Parcel lookups find this field by its name, so it must stay public, static and named
     * CREATOR. Markers relies on it to read its estat entry.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Estat> CREATOR = new Parcelable.Creator<Estat>() {
        @Override
        public Estat createFromParcel(Parcel in) {
            return new Estat(in);
        }

        @Override
        public Estat[] newArray(int size) {
            return new Estat[size];
        }
    };
}
