/*
 * Exception whose fixed message says that the Estat VOD and LIVE serials are required when the
 * PROD default environment is used.
 */
package fr.telrobex.player.core.exception.runtime;

public class RuntimeEStatSerialException extends RuntimeException {

    public RuntimeEStatSerialException() {
        super("Estat VOD and LIVE serials should be set in FtvPlayerConfiguration if you use PROD default environment.");
    }
}
