/*
 * Read-only view of one programme item that other code can pass around as a Parcelable. It exposes
 * its titles, the measurement values named level and new level, its image and spritesheet, its
 * diffusion timestamp and its playable Video list. Content is the implementation shown here, and
 * it answers many of these methods with null, false or 0.
 */
package fr.telrobex.player.webservice.model;

import android.os.Parcelable;

import fr.telrobex.player.webservice.model.gio.Video;

import java.util.List;

/**
 * Because this extends Parcelable, every implementation must provide writeToParcel and
 * describeContents.
 */
public interface InfoOeuvre extends Parcelable {

    String getTitle();

    String getId();

    String getTagOas();

    String getLevel1();

    String getLevel2();

    String getLevel3();

    String getLevel4();

    String getLevel5();

    String getNewLevel1();

    String getNewLevel2();

    String getNewLevel3();

    String getNewLevel4();

    String getNewLevel5();

    String getNewLevel6();

    String getNewLevel7();

    String getNewLevel8();

    String getNewLevel10();

    String getNewLevel11();

    String getSynopsis();

    String getSoustitre();

    /**
     * In Content this parses a stored string and gives 0 when the string is null or empty.
     */
    int getRealDuration();

    String getImage();

    String getCrmID();

    List<String> getSpritesheet();

    String getMediaChannel();

    String getDom();

    String getMediaDiffMode();

    String getSerial();

    String getToken();

    String getMediaContentId();

    /**
     * In Content this is 0 when the diffusion or its timestamp is missing.
     */
    long getTimestamp();

    List<Video> getVideos();

    boolean isNewGio();

    String getStreamGenre();

    String getStreamName();

    String getAfid();

    String getSfid();

    String getCsid();

    String getCaid();
}
