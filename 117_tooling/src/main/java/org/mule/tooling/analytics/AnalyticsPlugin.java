package org.mule.tooling.analytics;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The studio's analytics settings, such as the user's consent to send usage data, kept in the instance preferences
 * of {@code org.mule.tooling.analytics}.
 */
public class AnalyticsPlugin {

  public static final String PLUGIN_ID = "org.mule.tooling.analytics";

  private static final AnalyticsPlugin plugin = new AnalyticsPlugin();

  private final IPreferenceStore preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);

  public static AnalyticsPlugin getDefault() {
    return plugin;
  }

  public IPreferenceStore getPreferenceStore() {
    return preferenceStore;
  }
}
