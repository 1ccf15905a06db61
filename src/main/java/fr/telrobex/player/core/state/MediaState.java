package fr.telrobex.player.core.state;

/**
 * The state of the main content, as told to the ads player.
 */
public enum MediaState {
    PLAYING,
    PAUSED,
    STOPPED,
    COMPLETED
}
