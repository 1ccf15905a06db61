/*
 * FtvVideo of type ID, whose value is a content id to fetch.
 */
package fr.telrobex.player.core.init;

public class FtvVideoId extends FtvVideo {

    protected FtvVideoId(String title, String value, String gioUrl) {
        super(Type.ID, title, value, gioUrl);
    }
}
