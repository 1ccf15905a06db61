package fr.telrobex.player.core.video.playconfig;

/**
 * The life cycle of a {@link PlayConfig}.
 */
public enum PlayConfigState {
    Created,
    PrepareCalled,
    Prepared,
    PlayCalled,
    Paused,
    Released
}
