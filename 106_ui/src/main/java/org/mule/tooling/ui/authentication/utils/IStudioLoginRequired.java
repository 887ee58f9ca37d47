package org.mule.tooling.ui.authentication.utils;

import org.mule.tooling.core.auth.AuthUser;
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
    if (activeUser != null && CoreUtils.getLoginManager().isTokenValid(activeUser).succeeded()) {
      onAfterSuccessfulLogin(activeUser);
    } else {
      onAfterFailedLogin();
    }
  }
}
