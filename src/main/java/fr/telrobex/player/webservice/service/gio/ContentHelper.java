/*
 * Splits an id of the form diffusionId@catalogue into its two parts, cutting at the first "@".
 */
package fr.telrobex.player.webservice.service.gio;

import fr.telrobex.player.util.TextUtils;

public abstract class ContentHelper {

    private static final String LOG_TAG = "ContentHelper";

    public static String extractCatalog(String idWithCatalog) {
        if (TextUtils.isEmpty(idWithCatalog)) {
            return null;
        }
        int index = idWithCatalog.indexOf("@");
        if (index == -1) { //Si l'id ne contient pas le catalogue. Exemple : "cec7f65d-5a8d-4a24-9249-a3f4383cf3d6".
            return null;
        }
        // Returns everything after the first "@", so "a@b@c" gives "b@c" and a trailing "@" gives
        // an empty string.
        return idWithCatalog.substring(index + 1, idWithCatalog.length());
    }

    /**
     * CEC7F65D-5A8D-4A24-9249-A3F4383CF3D6@Info -> CEC7F65D-5A8D-4A24-9249-A3F4383CF3D6
     * CEC7F65D-5A8D-4A24-9249-A3F4383CF3D6 -> CEC7F65D-5A8D-4A24-9249-A3F4383CF3D6
     */
    public static String extractDiffusionId(String idWithCatalog) {
        if (TextUtils.isEmpty(idWithCatalog)) {
            return null;
        }
        int index = idWithCatalog.indexOf("@");
        if (index == -1) {
            // With no "@", the whole id is the diffusion id; with "a@b@c", the result is "a".
            return idWithCatalog;
        }
        return idWithCatalog.substring(0, index);
    }

}
