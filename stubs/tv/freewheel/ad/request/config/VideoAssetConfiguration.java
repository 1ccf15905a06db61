// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.request.config.VideoAssetConfiguration), written from the player's FreeWheelManager.
package tv.freewheel.ad.request.config;

public class VideoAssetConfiguration {

    private final String id;

    private final int idType;

    private final double duration;

    private final int durationType;

    private final int autoPlayType;

    private String fallbackId;

    public VideoAssetConfiguration(String id, int idType, double duration, int durationType, int autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }
}
