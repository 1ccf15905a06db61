// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.request.config.SiteSectionConfiguration), written from the player's FreeWheelManager.
package tv.freewheel.ad.request.config;

public class SiteSectionConfiguration {

    private final String id;

    private final int idType;

    private String fallbackId;

    public SiteSectionConfiguration(String id, int idType) {
        this.id = id;
        this.idType = idType;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }
}
