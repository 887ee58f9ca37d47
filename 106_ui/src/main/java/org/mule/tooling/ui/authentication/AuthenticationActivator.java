package org.mule.tooling.ui.authentication;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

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
}
