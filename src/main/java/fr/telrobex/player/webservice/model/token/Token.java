/*
 * Holds one URL string, readable only through its getter.
 */
package fr.telrobex.player.webservice.model.token;

public class Token {
    
    private String url;

    public String getUrl() {
        return url;
    }
}
