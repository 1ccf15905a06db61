/*
 * Wraps the GeoInfo that Gson maps from the JSON key geo_info.
 */
package fr.telrobex.player.webservice.model.geo;

import com.google.gson.annotations.SerializedName;

public class GeoResponse {
    @SerializedName("geo_info")
    private GeoInfo geoInfo;

    public GeoInfo getGeoInfo() {
        return geoInfo;
    }
}
