/*
 * Command state for whether automatic DataSense is on, set once from MetadataUtils when it is
 * constructed.
 */
package org.mule.tooling.ui.modules.core.metadata;

import org.eclipse.jface.commands.PersistentState;
import org.eclipse.jface.preference.IPreferenceStore;
import org.mule.tooling.metadata.utils.MetadataUtils;

public class EnableDisableAutomaticDataSensePersistentState extends
		PersistentState {

    public EnableDisableAutomaticDataSensePersistentState() {
        setValue(MetadataUtils.isAutomaticDataSenseEnabled());
    }

    /**
     * Load and save do nothing, so the value stays in memory and this class never reads or writes
     * the store.
     */
    @Override
    public void load(final IPreferenceStore store, final String preferenceKey) {
        // nothing to do
    }

    @Override
    public void save(final IPreferenceStore store, final String preferenceKey) {
        // nothing to do
    }
}
