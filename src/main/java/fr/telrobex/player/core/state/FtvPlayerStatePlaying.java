package fr.telrobex.player.core.state;

/**
 * From PLAYING, STOPPED and ERROR pass without the warning.
 */
public class FtvPlayerStatePlaying extends FtvPlayerState {

  protected FtvPlayerStatePlaying() {
    super(State.PLAYING);
  }

  @Override
  public FtvPlayerState goToStopped() {
    return goToAuthorizedStopped();
  }

  @Override
  public FtvPlayerState goToError() {
    return goToAuthorizedError();
  }
}
