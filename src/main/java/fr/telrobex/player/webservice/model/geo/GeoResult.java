/*
 * Top-level wrapper; with no SerializedName, the JSON key matches the field name.
 */
package fr.telrobex.player.webservice.model.geo;

public class GeoResult {
    private GeoResponse reponse;

    public GeoResponse getReponse() {
        return reponse;
    }
}
