package org.mule.tooling.ui.authentication.widgets;

/**
 * The sign-in of a user whose session ended: the same sign-in, told why it is asked again.
 */
public class WebLoginWithInvalidToken extends WebLogin {

  @Override
  protected String getMessage() {
    return "Your session has expired. Please sign in again.";
  }
}
