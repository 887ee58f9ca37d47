/*
 * Registers 5 as the default for the text editor lines-height preference in the modules plugin
 * store, matching the page's "Small" choice.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.ui.modules.core.ModulesActivator;

public class EditorsPreferenceInitializer extends AbstractPreferenceInitializer {

  @Override
  public void initializeDefaultPreferences() {
    IPreferenceStore preferenceStore = ModulesActivator.getDefault().getPreferenceStore();
    preferenceStore.setDefault(EditorsPreferencePage.TEXT_FIELD_EDITOR_LINES_HEIGHT, 5);
  }

}
