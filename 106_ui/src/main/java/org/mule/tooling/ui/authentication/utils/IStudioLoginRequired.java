package org.mule.tooling.ui.authentication.utils;

import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.IAuthResult;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * An action that needs a signed-in platform user: it runs with the active user while that user's token is valid,
 * and is told of the failure otherwise.
 */
public interface IStudioLoginRequired {

  void onAfterSuccessfulLogin(AuthUser activeUser);

  void onAfterFailedLogin();

  /**
   * @param trackId names the operation that asks for the user
   */
  default void runRequiringLogin(String trackId) {
    AuthUser activeUser = CoreUtils.getLoginManager().retrieveActiveAuthUser();
    // A check that could not be made counts as an invalid token.
    IAuthResult<Boolean> valid = activeUser != null ? CoreUtils.getLoginManager().isTokenValid(activeUser) : null;
    if (valid != null && valid.succeeded() && valid.getResult()) {
      onAfterSuccessfulLogin(activeUser);
    } else {
      onAfterFailedLogin();
    }
  }
}
