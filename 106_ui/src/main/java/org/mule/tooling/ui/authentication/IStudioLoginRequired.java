package org.mule.tooling.ui.authentication;

/**
 * An action of an editor that needs a signed-in platform user, run through
 * {@link LoginManager#checkRequiredLogin(IStudioLoginRequired)}.
 */
public interface IStudioLoginRequired {

  /** Runs once a user with a valid token is signed in. */
  void onAfterSuccessfulLogin();

  /** Runs when the user closed the sign-in without signing in. */
  void onAfterFailedLogin();

  /**
   * Asked when the token could not be checked (no connection, for example): true when the action
   * has dealt with that itself, false to have the error shown to the user.
   */
  boolean failedToLogin();
}
