/*
 * Serializable holder for an optional diffusion timestamp; a null value means none was given.
 */
package fr.telrobex.player.webservice.model.gio;

import java.io.Serializable;

public class ContentDiffusion implements Serializable {

    private Integer timestamp;

    public Integer getTimestamp() {
        return timestamp;
    }
}
