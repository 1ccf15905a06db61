package fr.telrobex.player.ui;

import fr.telrobex.player.config.FtvPlayerAttrs;
import fr.telrobex.player.ui.display.DisplayMode;

/**
 * The widgets a player shows over its video; the player calls init once, then registers and
 * unregisters them with its own lifecycle.
 */
public interface IFtvUiManager {

    void init(FtvPlayerAttrs attrs);

    void register(DisplayMode displayMode);

    void unregister();

    void enable();

    void disable();

    /**
     * @return true when the back event was consumed
     */
    boolean onBackPressed();

    void removeControllerItem(int resourceId);
}
