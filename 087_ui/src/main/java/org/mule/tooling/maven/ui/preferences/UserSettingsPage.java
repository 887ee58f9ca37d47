/*
 * Preference page for the user-level Maven settings file. It reuses the shared servers settings
 * page and passes in its intro text, plus the preference keys and labels for the override checkbox
 * and the settings path field.
 */
package org.mule.tooling.maven.ui.preferences;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.core.m2.internal.MavenCore;
import org.xml.sax.SAXException;

public class UserSettingsPage extends ServersSettingsPage {

  private static final String PAGE_INTRO = "Manage the servers used for downloading dependencies.";

  private static final String OVERRIDE_USER_SETTINGS_PATH_LABEL = "Override user settings path";

  private static final String PATH_TO_USER_SETTINGS_XML_LABEL = "Path to user settings.xml";

  public UserSettingsPage() throws SAXException, IOException {
    super(PAGE_INTRO, "mule_core_plugin_preference_maven_override_user_settings",
          OVERRIDE_USER_SETTINGS_PATH_LABEL, "mule_core_plugin_preference_maven_override_user_settings_path",
          PATH_TO_USER_SETTINGS_XML_LABEL);
  }

  /**
   * The default file is whatever MavenCore reports as the original user settings file, and is
   * empty when MavenCore reports none.
   */
  @Override
  Optional<File> getDefaultFile() {
    return MavenCore.getOriginalUserSettingsFile();
  }

  /**
   * Ignores the override checkbox, so the edit buttons are enabled whether or not the path is
   * overridden.
   */
  @Override
  boolean calculateEditButtonsEnabled(boolean overrideCheckbox) {
    return true;
  }

  /**
   * Registers no listeners, so nothing on this page reacts to preference store changes.
   */
  @Override
  void initPreferenceListeners(IPreferenceStore preferenceStore) {}

}
