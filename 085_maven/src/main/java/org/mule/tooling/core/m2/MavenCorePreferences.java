/*
 * Reads three Maven settings from the core plug-in's scoped preference store. Each getter does a
 * single lookup by key and nothing is cached, so a value saved by the preference pages shows on
 * the next call.
 */
package org.mule.tooling.core.m2;

import org.mule.tooling.core.MuleCorePlugin;

/**
 * The Maven preferences of the core plug-in's store, as the Maven preference pages write them.
 */
public final class MavenCorePreferences {

  /**
   * These keys are package-private, and anything that writes these preferences must use the same
   * strings for the getters to see the values.
   */
  static final String PREF_EMBEDDED = "mule_core_plugin_preference_maven_embedded";
  static final String PREF_MAVEN_PATH = "mule_core_plugin_preference_maven_path";
  static final String PREF_OVERRIDE_SETTINGS_SECURITY = "mule_core_plugin_preference_maven_override_settings_security";

  private MavenCorePreferences() {
  }

  public static boolean isEmbeddedMaven() {
    return MuleCorePlugin.getScopedPreferenceStore().getBoolean(PREF_EMBEDDED);
  }

  public static String getMavenPath() {
    return MuleCorePlugin.getScopedPreferenceStore().getString(PREF_MAVEN_PATH);
  }

  public static boolean isSettingsSecurityOverriden() {
    return MuleCorePlugin.getScopedPreferenceStore().getBoolean(PREF_OVERRIDE_SETTINGS_SECURITY);
  }
}
