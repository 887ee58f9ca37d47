/*
 * Registers the default values for the API editor's YAML/RAML and JSON preferences, under the keys
 * that APIEditorPreferencePage defines and edits. Both file kinds start with their own settings
 * overriding the general text editor ones. YAML tabs default to 2 columns and JSON tabs to 4, and
 * JSON tabs are not turned into spaces.
 */
package org.mule.alsp.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.alsp.ALSPlugin;

public class APIEditorPreferenceInitializer extends AbstractPreferenceInitializer {

  public static final boolean DEFAULT_OVERWRITE_GENERAL_PREFERENCES_FOR_YAML_FILES = true;
  public static final boolean DEFAULT_OVERWRITE_GENERAL_PREFERENCES_FOR_JSON_FILES = true;

  public static final int DEFAULT_TAB_RATIO_FOR_YAML_FILES = 2;
  public static final int DEFAULT_TAB_RATIO_FOR_JSON_FILES = 4;

  public static final boolean DEFAULT_INSERT_SPACES_FOR_TABS_FOR_JSON_FILES = false;

  @Override
  public void initializeDefaultPreferences() {
    IPreferenceStore preferenceStore = ALSPlugin.getDefault().getPreferenceStore();

    // setDefault only sets the fallback used when nothing is stored for a key, so a saved user
    // choice still wins, and the page's Restore Defaults goes back to these values.
    preferenceStore.setDefault(APIEditorPreferencePage.OVERRIDE_GENERAL_PREFERENCES_FOR_YAML_FILES, DEFAULT_OVERWRITE_GENERAL_PREFERENCES_FOR_YAML_FILES);
    preferenceStore.setDefault(APIEditorPreferencePage.TAB_RATIO_FOR_YAML_FILES, DEFAULT_TAB_RATIO_FOR_YAML_FILES);

    preferenceStore.setDefault(APIEditorPreferencePage.OVERRIDE_GENERAL_PREFERENCES_FOR_JSON_FILES, DEFAULT_OVERWRITE_GENERAL_PREFERENCES_FOR_JSON_FILES);
    preferenceStore.setDefault(APIEditorPreferencePage.TAB_RATIO_FOR_JSON_FILES, DEFAULT_TAB_RATIO_FOR_JSON_FILES);
    preferenceStore.setDefault(APIEditorPreferencePage.INSERT_SPACES_FOR_TABS_FOR_JSON_FILES, DEFAULT_INSERT_SPACES_FOR_TABS_FOR_JSON_FILES);

  }

}
