package org.mule.tooling.ui.authentication.widgets;

import org.mule.tooling.core.auth.AuthUser;

/**
 * Told by {@link UserLoginStatusComponent} when the user it works with changes.
 */
public interface ActiveUserChangeListener {

  /**
   * A signed-in user with a valid token was chosen; it is now the active user.
   */
  void userSelected(AuthUser user);

  /**
   * The chosen user's token is no longer valid.
   */
  void tokenExpired();

  /**
   * No user is chosen.
   */
  void notUserSelected();
}
