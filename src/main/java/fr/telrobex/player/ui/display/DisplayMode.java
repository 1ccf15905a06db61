package fr.telrobex.player.ui.display;

/**
 * Where the player is shown: inside its parent layout, or over the whole screen.
 */
public enum DisplayMode {
    Inside,
    Fullscreen
}
