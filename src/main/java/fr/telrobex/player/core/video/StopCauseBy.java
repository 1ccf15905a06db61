package fr.telrobex.player.core.video;

/**
 * Why the media was stopped; broadcastValue is sent as EXTRA_MEDIA_ON_STOP_CAUSE_BY.
 */
public enum StopCauseBy {
    UserActionStop(0),
    ActivityIsPaused(1),
    PlayerControlTaken(2),
    ReinitPlayer(3),
    VideoEndReached(4);

    public final int broadcastValue;

    StopCauseBy(int broadcastValue) {
        this.broadcastValue = broadcastValue;
    }
}
