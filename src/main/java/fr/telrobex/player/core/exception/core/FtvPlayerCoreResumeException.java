package fr.telrobex.player.core.exception.core;

/**
 * The current play configuration cannot be resumed; the player prepares the video again from
 * startPositionSec.
 */
public class FtvPlayerCoreResumeException extends Exception {

    public enum PlayerCoreResumeError {LiveCannotBeResumed, UnidentifiedError}

    public final PlayerCoreResumeError error;
    public final int startPositionSec;

    public FtvPlayerCoreResumeException(PlayerCoreResumeError error, int startPositionSec) {
        super(error.name());
        this.error = error;
        this.startPositionSec = startPositionSec;
    }
}
