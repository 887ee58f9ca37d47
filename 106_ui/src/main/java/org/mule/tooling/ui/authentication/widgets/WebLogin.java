package org.mule.tooling.ui.authentication.widgets;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.auth.IAuthResult;
import org.mule.tooling.core.auth.PlatformUrls;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * Sign-in to the platform in a browser: the platform's sign-in page sends the browser back to the studio's redirect
 * URL with an authorization code, which the login manager exchanges for a user. That user becomes the active one and
 * the dialog closes with OK; a refused sign-in leaves it open on the sign-in page.
 */
public class WebLogin extends Dialog {

  private AuthUser activeUser;
  private Browser browser;

  public WebLogin() {
    super(Display.getDefault().getActiveShell());
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  public AuthUser getActiveUser() {
    return activeUser;
  }

  /**
   * A line shown above the sign-in page; none by default.
   */
  protected String getMessage() {
    return null;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Sign in to Anypoint Platform");
  }

  @Override
  protected Point getInitialSize() {
    return new Point(600, 700);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    if (getMessage() != null) {
      new Label(area, SWT.WRAP).setText(getMessage());
    }
    browser = new Browser(area, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
    browser.addLocationListener(new LocationAdapter() {

      @Override
      public void changing(LocationEvent event) {
        // The redirect URL is only the code's carrier: it is not loaded.
        if (event.location.startsWith(PlatformUrls.getRedirectCsUrl())) {
          event.doit = false;
          signIn(queryParameter(event.location, "code"));
        }
      }
    });
    browser.setUrl(getSignInUrl());
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  private void signIn(String code) {
    IAuthResult<AuthUser> result = code != null ? CoreUtils.getLoginManager().login(code) : null;
    if (result != null && result.succeeded()) {
      activeUser = result.getResult();
      CoreUtils.getLoginManager().saveActiveAuthUser(activeUser);
      okPressed();
    } else {
      MessageDialog.openError(getShell(), "Sign in failed",
          result != null ? result.getStatus().getMessage() : "The platform gave no authorization code.");
      browser.setUrl(getSignInUrl());
    }
  }

  /**
   * The platform's OAuth authorization page for the studio's client.
   */
  static String getSignInUrl() {
    return PlatformUrls.getActivePlatformUrl() + "accounts/oauth2/authorize?response_type=code&client_id="
        + URLEncoder.encode(PlatformUrls.getStudioClientId(), StandardCharsets.UTF_8) + "&redirect_uri="
        + URLEncoder.encode(PlatformUrls.getRedirectCsUrl(), StandardCharsets.UTF_8);
  }

  static String queryParameter(String location, String name) {
    String query = URI.create(location).getRawQuery();
    if (query != null) {
      for (String parameter : query.split("&")) {
        String[] pair = parameter.split("=", 2);
        if (pair.length == 2 && pair[0].equals(name)) {
          return URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
        }
      }
    }
    return null;
  }
}
