/*
 * Empty Serializable type used only as the element class of Content subtitles.
 */
package fr.telrobex.player.webservice.model.gio;

import java.io.Serializable;

public final class Subtitle implements Serializable {

}
