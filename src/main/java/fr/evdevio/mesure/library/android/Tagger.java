/*
 * Contract that BaseRequest.fillParams reads when building request parameters. It covers an id, a
 * serial and custom data, and eleven level values, each with a getter and a setter. It also covers
 * a media content id, a diff mode and a channel with getters and setters, plus a net measurement
 * value that has only a getter.
 */
package fr.evdevio.mesure.library.android;

public interface Tagger {

    int getId();

    String getSerial();

    String getCustomData();

    String getNewLevel1();

    String getNewLevel2();

    String getNewLevel3();

    String getNewLevel4();

    String getNewLevel5();

    void setNewLevel1(String newLevel1);

    void setNewLevel2(String newLevel2);

    void setNewLevel3(String newLevel3);

    void setNewLevel4(String newLevel4);

    void setNewLevel5(String newLevel5);

    void setNewLevel6(String newLevel6);

    void setNewLevel7(String newLevel7);

    void setNewLevel8(String newLevel8);

    void setNewLevel9(String newLevel9);

    void setNewLevel10(String newLevel10);

    void setNewLevel11(String newLevel11);

    void setMediaContentId(String mediaContentId);

    String getMediaContentId();

    void setMediaDiffMode(String mediaDiffMode);

    String getMediaDiffMode();

    void setMediaChannel(String mediaChannel);

    String getMediaChannel();

    /**
     * Read-only here; fillParams sends it as the miCh parameter, cut to 256 characters.
     */
    String getNetMeasurement();

    String getNewLevel6();

    String getNewLevel7();

    String getNewLevel8();

    String getNewLevel9();

    String getNewLevel10();

    String getNewLevel11();
}
