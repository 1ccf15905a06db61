// Stand-in for the FreeWheel ad SDK (tv.freewheel.ad.request.config.AdRequestConfiguration), written from the player's FreeWheelManager.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;

/**
 * What an ad request asks the ad server for: the site section, the video asset, the slots and key-values.
 */
public class AdRequestConfiguration {

    private final String serverUrl;

    private final String profile;

    private SiteSectionConfiguration siteSectionConfiguration;

    private VideoAssetConfiguration videoAssetConfiguration;

    private final ArrayList<TemporalSlotConfiguration> slotConfigurations = new ArrayList<>();

    private final ArrayList<KeyValueConfiguration> keyValueConfigurations = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String profile) {
        this.serverUrl = serverUrl;
        this.profile = profile;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration siteSectionConfiguration) {
        this.siteSectionConfiguration = siteSectionConfiguration;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration videoAssetConfiguration) {
        this.videoAssetConfiguration = videoAssetConfiguration;
    }

    public void addSlotConfiguration(TemporalSlotConfiguration slotConfiguration) {
        slotConfigurations.add(slotConfiguration);
    }

    public ArrayList<KeyValueConfiguration> getKeyValueConfigurations() {
        return keyValueConfigurations;
    }
}
