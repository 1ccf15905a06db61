/*
 * Asks the geo service for the viewer's country code and falls back to a fixed default when the
 * lookup fails.
 */
package fr.telrobex.player.webservice.service.geo;

import fr.telrobex.player.util.logger.Log;
import fr.telrobex.player.webservice.model.geo.GeoResult;

public class GeoWebServiceHelper {

    private static final String LOG_TAG = "GeoWebServiceHelper";

    private GeoWebServiceHelper() {
    }

    public static String getUserCountryCode(GeoWebService service) {

        String code = "FR";
        try {
            // execute() blocks the calling thread. Any exception, including a missing body or a
            // null nested field, keeps the default code and logs a warning.
            GeoResult result = service.getEdgeScape().execute().body();
            code = result.getReponse().getGeoInfo().getCountryCode();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error when getting geocode from service, use default code instead: " + code, e);
        }

        Log.v(LOG_TAG, "Country code use is: " + code);
        return code;
    }
}
