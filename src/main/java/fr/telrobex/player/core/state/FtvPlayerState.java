/*
 * Models the player's lifecycle as immutable state objects. Each object carries one State tag, and
 * every transition returns a new object instead of changing the current one. The public goTo
 * methods in this base class log a warning that the move is unexpected, but they still perform it
 * through the matching goToAuthorized method, so the caller always gets a new state. Subclasses
 * override the goTo methods for the moves they allow and call the authorized version directly,
 * which skips the warning. Callers must keep the returned object, because the object they called
 * on is left unchanged.
 */
package fr.telrobex.player.core.state;

import fr.telrobex.player.util.logger.Log;

import java.io.Serializable;

public abstract class FtvPlayerState implements Serializable{
  protected static final String LOG_TAG = FtvPlayerState.class.getSimpleName();

  /**
   * Every machine starts in CREATE, and each call builds a fresh object.
   */
  public static FtvPlayerState getInitialState() {
    return new FtvPlayerStateCreate();
  }

  protected FtvPlayerState(State pState) {
    mState = pState;
  }

  /**
   * Set once in the constructor. The is-checks and the log lines read only this tag, never the
   * runtime class.
   */
  protected final State mState;

  /* Getters / Setters */
  public String name() {
    return mState.name();
  }

  /* Target states */
  public FtvPlayerState goToPrelaunching() {
    Log.w(LOG_TAG, String.format("There's a significant problem : player should not have to got to %s state from %s state.", State.PRELAUNCHING.name(), mState.name()));
    return goToAuthorizedPrelaunching();
  }

  public FtvPlayerState goToReady() {
    Log.w(LOG_TAG, String.format("There's a significant problem : player should not have to got to %s state from %s state.", State.READY.name(), mState.name()));
    return goToAuthorizedReady();
  }

  public FtvPlayerState goToLoading() {
    Log.w(LOG_TAG, String.format("There's a significant problem : player should not have to got to %s state from %s state.", State.LOADING.name(), mState.name()));
    return goToAuthorizedLoading();
  }

  public FtvPlayerState goToPlaying() {
    Log.w(LOG_TAG, String.format("There's a significant problem : player should not have to got to %s state from %s state.", State.PLAYING.name(), mState.name()));
    return goToAuthorizedPlaying();
  }

  public FtvPlayerState goToError() {
    Log.w(LOG_TAG, String.format("There's a significant problem : player should not have to got to %s state from %s state.", State.ERROR.name(), mState.name()));
    return goToAuthorizedError();
  }

  public FtvPlayerState goToStopped() {
    Log.w(LOG_TAG, String.format("There's a significant problem : player should not have to got to %s state from %s state.", State.STOPPED.name(), mState.name()));
    return goToAuthorizedStopped();
  }


  /* States check */
  public boolean isCreate() {
    return isState(State.CREATE);
  }

  public boolean isPrelaunching() {
    return isState(State.PRELAUNCHING);
  }

  public boolean isReady() {
    return isState(State.READY);
  }

  public boolean isLoading() {
    return isState(State.LOADING);
  }

  public boolean isPlaying() {
    return isState(State.PLAYING);
  }

  public boolean isError() {
    return isState(State.ERROR);
  }

  public boolean isStopped() {
    return isState(State.STOPPED);
  }


  /* Protected utils */
  protected FtvPlayerState goToAuthorizedPrelaunching() {
    // Authorized moves do not check the current state, so whether a move is allowed depends only
    // on which public goTo a subclass overrides. Each one logs the move as "from ---> to" at
    // verbose level.
    Log.v(LOG_TAG, "Go to " + mState.name() + " ---> " + State.PRELAUNCHING.name());
    return new FtvPlayerStatePrelaunching();
  }

  protected FtvPlayerState goToAuthorizedReady() {
    Log.v(LOG_TAG, "Go to " + mState.name() + " ---> " + State.READY.name());
    return new FtvPlayerStateReady();
  }

  protected FtvPlayerState goToAuthorizedLoading() {
    Log.v(LOG_TAG, "Go to " + mState.name() + " ---> " + State.LOADING.name());
    return new FtvPlayerStateLoading();
  }

  protected FtvPlayerState goToAuthorizedPlaying() {
    Log.v(LOG_TAG, "Go to " + mState.name() + " ---> " + State.PLAYING.name());
    return new FtvPlayerStatePlaying();
  }

  protected FtvPlayerState goToAuthorizedError() {
    Log.v(LOG_TAG, "Go to " + mState.name() + " ---> " + State.ERROR.name());
    return new FtvPlayerStateError();
  }

  protected FtvPlayerState goToAuthorizedStopped() {
    Log.v(LOG_TAG, "Go to " + mState.name() + " ---> " + State.STOPPED.name());
    return new FtvPlayerStateStopped();
  }


  /* Private utils */
  private boolean isState(final State pState) {
    // Identity comparison is exact here because enum constants are singletons.
    return mState == pState;
  }

  /**
   * These are tags only; their declaration order plays no part in which transitions are allowed.
   */
  protected enum State {
    CREATE,
    PRELAUNCHING,
    READY,
    LOADING,
    PLAYING,
    STOPPED,
    ERROR,
  }
}
