/*
 * Overrides four of FtvPlayerState's transitions with their authorized forms; every other
 * transition keeps the base class behaviour.
 */
package fr.telrobex.player.core.state;

/**
 * From READY, LOADING, PLAYING, ERROR and STOPPED pass without the warning.
 */
public class FtvPlayerStateReady extends FtvPlayerState {

  protected FtvPlayerStateReady() {
    super(State.READY);
  }

  @Override
  public FtvPlayerState goToLoading() {
    return goToAuthorizedLoading();
  }

  @Override
  public FtvPlayerState goToPlaying() {
    // Only READY reaches PLAYING through the authorized path among the states shown here.
    return goToAuthorizedPlaying();
  }

  @Override
  public FtvPlayerState goToError() {
    return goToAuthorizedError();
  }

  @Override
  public FtvPlayerState goToStopped() {
    return goToAuthorizedStopped();
  }
}
