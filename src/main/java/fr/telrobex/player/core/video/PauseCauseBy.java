package fr.telrobex.player.core.video;

/**
 * Why the media was paused; broadcastValue is sent as EXTRA_MEDIA_ON_PAUSE_CAUSE_BY.
 */
public enum PauseCauseBy {
    UserActionPause(0),
    ActivityIsPaused(1),
    PlayerControlTaken(2);

    public final int broadcastValue;

    PauseCauseBy(int broadcastValue) {
        this.broadcastValue = broadcastValue;
    }
}
