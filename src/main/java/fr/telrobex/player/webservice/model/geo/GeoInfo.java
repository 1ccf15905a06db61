/*
 * Holds the country code that Gson maps from the JSON key country_code.
 */
package fr.telrobex.player.webservice.model.geo;

import com.google.gson.annotations.SerializedName;

public class GeoInfo {
    @SerializedName("country_code")
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
