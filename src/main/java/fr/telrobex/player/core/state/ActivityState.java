package fr.telrobex.player.core.state;

/**
 * The state of the activity holding the player, as told to the ads player.
 */
public enum ActivityState {
    RESUMED,
    PAUSED
}
