/*
 * Content item whose fields are mapped from JSON by Gson names and which serves as an InfoOeuvre.
 * Most getters return raw fields. getTagOas builds a slash-separated tag from values extracted by
 * ContentExtractValueHelper when none was supplied, and then stores it. Level getters delegate to
 * EStatLevelValueHelper, while several interface members return fixed null, false or 0. The Parcel
 * constructor and writeToParcel must read and write fields in exactly the same order.
 */
package fr.telrobex.player.webservice.model.gio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import fr.telrobex.player.tracking.estat.EStatLevelValueHelper;
import fr.telrobex.player.webservice.model.InfoOeuvre;
import fr.telrobex.player.webservice.service.gio.ContentExtractValueHelper;

import java.util.ArrayList;
import java.util.List;

public class Content implements InfoOeuvre {

    private String id;

    private String titre;

    @SerializedName("sous_titre")
    private String soustitre;

    private String synopsis;

    private String chaine;

    @SerializedName("code_programme")
    private String codeProgramme;

    @SerializedName("tag_OAS")
    private String tagOas;

    private String genre;

    @SerializedName("genre_pluzz")
    private String genrePluzz;

    @SerializedName("genre_pluzz_antenne")
    private String genrePluzzAntenne;

    private String type;

    private String episode;

    private String saison;

    private String region;

    /**
     * Never read by a getter; it is only carried through parcelling.
     */
    private String duree;

    /**
     * Kept as text and converted to int on each getRealDuration call.
     */
    @SerializedName("real_duration")
    private String realDuration;

    private String image_secure;

    private ContentDiffusion diffusion;

    @SerializedName("mediamat_id_chaine")
    private String mediamatIdChaine;

    private List<Video> videos;

    /**
     * Has no getter; it is only copied in and out of a Parcel.
     */
    private List<Subtitle> subtitles;

    private List<String> spritesheet_secure;

    /**
     * Leaves every field null, so each getter returns null, 0 or false until the fields are
     * filled.
     */
    public Content() {
    }


    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getTimestamp() {
        // Both the diffusion and its boxed Integer are checked, because unboxing a null timestamp
        // would throw; the Integer widens to long.
        if (getDiffusion() != null && getDiffusion().getTimestamp() != null) {
            return getDiffusion().getTimestamp();
        }
        return 0;
    }

    @Override
    public String getTitle() {
        return titre;
    }

    @Override
    public String getSoustitre() {
        return soustitre;
    }

    @Override
    public String getSynopsis() {
        return synopsis;
    }

    public String getChaine() {
        return chaine;
    }

    public String getCodeProgramme() {
        return codeProgramme;
    }

    @Override
    public String getTagOas() {
        // Returns the supplied or already built tag; android TextUtils.isEmpty treats both null
        // and "" as empty.
        if (!TextUtils.isEmpty(tagOas)) {
            return tagOas;
        }

        // The first segment is always the normalized channel; the app's own TextUtils is fully
        // qualified to avoid a clash with android.text.TextUtils.
        StringBuilder tag = new StringBuilder(fr.telrobex.player.util.TextUtils.normalize(ContentExtractValueHelper.getChaine(this)));
        // The thematic segment is added only when non-empty, so no empty segment appears between
        // slashes.
        String thematique = ContentExtractValueHelper.getThematiqueGenrePluzz(this);
        if (!TextUtils.isEmpty(thematique)) {
            tag.append('/');
            tag.append(fr.telrobex.player.util.TextUtils.normalize(thematique));
        }
        // Example: with channel C, no thematic and no programme, the tag becomes normalize(C) +
        // "/videos".
        String programme = ContentExtractValueHelper.getProgramme(this);
        if (!TextUtils.isEmpty(programme)) {
            tag.append('/');
            tag.append(fr.telrobex.player.util.TextUtils.normalize(programme));
        } else {
            // Fallback segment so the tag always ends with a second path part.
            tag.append('/');
            tag.append("videos");
        }

        // Stores the result, so later calls skip the rebuild and writeToParcel also carries the
        // built tag.
        tagOas = tag.toString();

        return tagOas;

    }

    public String getGenre() {
        return genre;
    }

    public String getGenrePluzzAntenne() {
        return genrePluzzAntenne;
    }

    public String getGenrePluzz() {
        return genrePluzz;
    }

    public String getType() {
        return type;
    }

    public String getEpisode() {
        return episode;
    }

    public String getSaison() {
        return saison;
    }

    public String getRegion() {
        return region;
    }

    public ContentDiffusion getDiffusion() {
        return diffusion;
    }

    @Override
    public List<Video> getVideos() {
        return videos;
    }

    /**
     * The first three levels are computed by EStatLevelValueHelper from this item.
     */
    @Override
    public String getLevel1() {
        return EStatLevelValueHelper.getLevel1(this);
    }

    @Override
    public String getLevel2() {
        return EStatLevelValueHelper.getLevel2(this);
    }

    @Override
    public String getLevel3() {
        return EStatLevelValueHelper.getLevel3(this);
    }

    /**
     * Levels 4 and 5 are raw fields rather than helper values.
     */
    @Override
    public String getLevel4() {
        return getType();
    }

    @Override
    public String getLevel5() {
        return getRegion();
    }

    @Override
    public String getNewLevel1() {
        return EStatLevelValueHelper.getInfo1(this);
    }

    @Override
    public String getNewLevel2() {
        return EStatLevelValueHelper.getInfo2(this);
    }

    /**
     * getInfo3, getInfo5 and getInfo6 take no argument, so their value does not depend on this
     * item.
     */
    @Override
    public String getNewLevel3() {
        return EStatLevelValueHelper.getInfo3();
    }

    @Override
    public String getNewLevel4() {
        return EStatLevelValueHelper.getInfo4(this);
    }

    @Override
    public String getNewLevel5() {
        return EStatLevelValueHelper.getInfo5();
    }

    @Override
    public String getNewLevel6() {
        return EStatLevelValueHelper.getInfo6();
    }

    /**
     * New levels 7, 10 and 11 are always null for this type.
     */
    @Override
    public String getNewLevel7() {
        return null;
    }

    @Override
    public String getNewLevel8() {
        return EStatLevelValueHelper.getInfo8(this);
    }

    @Override
    public String getNewLevel10() {
        return null;
    }

    @Override
    public String getNewLevel11() {
        return null;
    }

    @Override
    public String getCrmID() {
        return null;
    }

    @Override
    public String getImage() {
        return image_secure;
    }

    @Override
    public List<String> getSpritesheet() {
        return spritesheet_secure;
    }

    /**
     * getRealDuration
     *
     * @return 0 if not defined,
     */
    @Override
    public int getRealDuration() {
        // Example: "90" gives 90, while a non-integer text such as "12.5" makes Integer.parseInt
        // throw NumberFormatException.
        if (TextUtils.isEmpty(realDuration)) {
            return 0;
        }
        return Integer.parseInt(realDuration);
    }

    @Override
    public String getMediaChannel() {
        return mediamatIdChaine;
    }

    /**
     * The following stream-related values are fixed null or false for this type.
     */
    @Override
    public String getDom() {
        return null;
    }

    @Override
    public String getMediaDiffMode() {
        return null;
    }

    @Override
    public String getMediaContentId() {
        return null;
    }

    @Override
    public boolean isNewGio() {
        return false;
    }

    @Override
    public String getStreamGenre() {
        return null;
    }

    @Override
    public String getStreamName() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getSerial() {
        return null;
    }

    @Override
    public String getAfid() {
        return null;
    }

    @Override
    public String getSfid() {
        return null;
    }

    @Override
    public String getCsid() {
        return null;
    }

    @Override
    public String getCaid() {
        return null;
    }


    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {

        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; any mismatch would shift values
     * into the wrong fields.
     */
    protected Content(Parcel in) {
        this.id = in.readString();
        this.titre = in.readString();
        this.soustitre = in.readString();
        this.synopsis = in.readString();
        this.chaine = in.readString();
        this.codeProgramme = in.readString();
        this.tagOas = in.readString();
        this.genre = in.readString();
        this.genrePluzz = in.readString();
        this.genrePluzzAntenne = in.readString();
        this.type = in.readString();
        this.episode = in.readString();
        this.saison = in.readString();
        this.region = in.readString();
        this.duree = in.readString();
        this.realDuration = in.readString();
        this.image_secure = in.readString();
        // The diffusion travels through Java serialization because ContentDiffusion is
        // Serializable.
        this.diffusion = (ContentDiffusion) in.readSerializable();
        this.mediamatIdChaine = in.readString();
        // Counterpart of writeTypedList, rebuilding each Video with Video.CREATOR.
        this.videos = in.createTypedArrayList(Video.CREATOR);
        // A fresh list is filled in place, so subtitles is non-null after unparcelling.
        this.subtitles = new ArrayList<>();
        in.readList(this.subtitles, Subtitle.class.getClassLoader());
        this.spritesheet_secure = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract shared with the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.titre);
        dest.writeString(this.soustitre);
        dest.writeString(this.synopsis);
        dest.writeString(this.chaine);
        dest.writeString(this.codeProgramme);
        dest.writeString(this.tagOas);
        dest.writeString(this.genre);
        dest.writeString(this.genrePluzz);
        dest.writeString(this.genrePluzzAntenne);
        dest.writeString(this.type);
        dest.writeString(this.episode);
        dest.writeString(this.saison);
        dest.writeString(this.region);
        dest.writeString(this.duree);
        dest.writeString(this.realDuration);
        dest.writeString(this.image_secure);
        dest.writeSerializable(this.diffusion);
        dest.writeString(this.mediamatIdChaine);
        // Must stay paired with createTypedArrayList on the read side.
        dest.writeTypedList(this.videos);
        dest.writeList(this.subtitles);
        dest.writeStringList(this.spritesheet_secure);
    }
}
