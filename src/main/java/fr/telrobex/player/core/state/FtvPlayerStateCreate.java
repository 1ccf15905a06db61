package fr.telrobex.player.core.state;

/**
 * From CREATE, only PRELAUNCHING passes without the warning.
 */
public class FtvPlayerStateCreate extends FtvPlayerState {

  protected FtvPlayerStateCreate() {
    super(State.CREATE);
  }

  @Override
  public FtvPlayerState goToPrelaunching() {
    return goToAuthorizedPrelaunching();
  }
}
