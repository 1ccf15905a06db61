/*
 * Serializable range with start and end values and a direct flag, read from JSON and carried
 * through Video parcels.
 */
package fr.telrobex.player.webservice.model.gio;

import java.io.Serializable;

public class PlageOuverture implements Serializable {

    private long debut;

    private long fin;

    private boolean direct;

    public long getDebut() {
        return debut;
    }

    public long getFin() {
        return fin;
    }

    public boolean isDirect() {
        return direct;
    }
}
