/*
 * Registers default values in the DFL plugin's preference store for preview, sample-data,
 * automapping, formatting and view options, each keyed by a constant from PreviewPreferencesPage.
 * A default applies only where no value is stored, and restoring defaults on a page brings these
 * values back.
 */
package org.mule.tooling.dfl.ui.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;

public class WeavePreferencesInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IPreferenceStore store = DFLExtendedActivator.getInstance().getPreferenceStore();
        store.setDefault(PreviewPreferencesPage.DFL_PREVIEW_DELAY, 500);
        // A boolean default, set next to the integer level count whose default is 3.
        store.setDefault(PreviewPreferencesPage.DFL_SAMPLE_DATA_MAX_LEVEL, false);
        store.setDefault(PreviewPreferencesPage.DFL_SAMPLE_DATA_MAX_NUMBER_OF_LEVEL, 3);

        store.setDefault(PreviewPreferencesPage.RECURSIVE_LEVEL, 1);
        
        store.setDefault(PreviewPreferencesPage.AUTOMAPPING_MAX_NUMBER_OF_LEVEL, 3);
        
        // Formatting and the last-opened mode are on by default; hiding input is off.
        store.setDefault(PreviewPreferencesPage.AUTO_FORMATTING,true);
        
        store.setDefault(PreviewPreferencesPage.DEFAULT_MODE_LAST_OPEN,true);
        
        store.setDefault(PreviewPreferencesPage.HIDE_INPUT_ON_SOURCE_ONLY_VIEW,false);
        
        store.setDefault(PreviewPreferencesPage.CURVE_ARROW, true);

        store.setDefault(PreviewPreferencesPage.AUTO_CAST_FROM_UNTYPED_TO_TYPED_VALUE, false);
    }

}
