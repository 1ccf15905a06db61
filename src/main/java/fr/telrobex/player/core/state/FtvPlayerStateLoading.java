/*
 * LOADING accepts moves to PLAYING, ERROR, STOPPED or READY without a warning; any other target
 * falls back to the base class, which warns and then moves.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateLoading extends FtvPlayerState {

  protected FtvPlayerStateLoading() {
    super(State.LOADING);
  }

  @Override
  public FtvPlayerState goToPlaying() {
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

  @Override
  public FtvPlayerState goToReady() {
    return goToAuthorizedReady();
  }
}
