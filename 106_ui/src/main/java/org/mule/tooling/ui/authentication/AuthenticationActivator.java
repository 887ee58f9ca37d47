package org.mule.tooling.ui.authentication;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.statushandlers.StatusManager;
import org.mule.tooling.core.auth.IAuthResult;

/**
 * The sign-in settings (region, on-premises and Hyperforce URLs): the preference node that the core's login manager
 * and platform URLs read.
 */
public class AuthenticationActivator {

  public static final String PLUGIN_ID = "org.mule.tooling.ui.authentication";

  private static final AuthenticationActivator INSTANCE = new AuthenticationActivator();

  private final IPreferenceStore preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);

  public static AuthenticationActivator getDefault() {
    return INSTANCE;
  }

  public IPreferenceStore getPreferenceStore() {
    return preferenceStore;
  }

  /**
   * Shows the user (and logs) why a sign-in check failed.
   */
  public static void showError(IAuthResult<?> failedResult) {
    StatusManager.getManager().handle(failedResult.getStatus(), StatusManager.SHOW | StatusManager.LOG);
  }
}
