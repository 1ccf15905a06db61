/*
 * STOPPED accepts LOADING and READY silently; every other target goes through the base-class
 * warning before moving.
 */
package fr.telrobex.player.core.state;

public class FtvPlayerStateStopped extends FtvPlayerState {

  protected FtvPlayerStateStopped() {
    super(State.STOPPED);
  }

  @Override
  public FtvPlayerState goToLoading() {
    return goToAuthorizedLoading();
  }

  @Override
  public FtvPlayerState goToReady() {
    return goToAuthorizedReady();
  }
}
