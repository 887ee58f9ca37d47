package org.mule.tooling.ui.authentication;

import org.eclipse.jface.window.Window;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.IAuthResult;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.authentication.widgets.WebLogin;
import org.mule.tooling.ui.authentication.widgets.WebLoginWithInvalidToken;

/**
 * The editors' way to the platform sign-in: it hands on to the core's login manager and asks the
 * user to sign in when the active user is missing or their token is no longer valid.
 */
public class LoginManager {

  public static final LoginManager INSTANCE = new LoginManager();

  private LoginManager() {}

  public AuthUser retrieveActiveAuthUser() {
    return CoreUtils.getLoginManager().retrieveActiveAuthUser();
  }

  /**
   * Runs the action with a signed-in user: at once when the active user's token is valid, after
   * the sign-in dialog otherwise (the new user becomes the active one).
   */
  public void checkRequiredLogin(IStudioLoginRequired action) {
    AuthUser activeUser = retrieveActiveAuthUser();
    WebLogin webLogin;
    if (activeUser == null) {
      webLogin = new WebLogin();
    } else {
      IAuthResult<Boolean> tokenValid = CoreUtils.getLoginManager().isTokenValid(activeUser);
      if (!tokenValid.succeeded()) {
        if (!action.failedToLogin()) {
          AuthenticationActivator.showError(tokenValid);
        }
        return;
      }
      if (tokenValid.getResult()) {
        action.onAfterSuccessfulLogin();
        return;
      }
      webLogin = new WebLoginWithInvalidToken();
    }
    if (webLogin.open() == Window.OK && webLogin.getActiveUser() != null) {
      CoreUtils.getLoginManager().saveActiveAuthUser(webLogin.getActiveUser());
      action.onAfterSuccessfulLogin();
    } else {
      action.onAfterFailedLogin();
    }
  }
}
