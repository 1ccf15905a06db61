package fr.telrobex.player.core.state;

/**
 * From PRELAUNCHING, LOADING (auto start) and READY pass without the warning.
 */
public class FtvPlayerStatePrelaunching extends FtvPlayerState {

  protected FtvPlayerStatePrelaunching() {
    super(State.PRELAUNCHING);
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
