package fr.telrobex.player.core.state;

/**
 * From ERROR, only LOADING (play or replay) passes without the warning.
 */
public class FtvPlayerStateError extends FtvPlayerState {

  protected FtvPlayerStateError() {
    super(State.ERROR);
  }

  @Override
  public FtvPlayerState goToLoading() {
    return goToAuthorizedLoading();
  }
}
