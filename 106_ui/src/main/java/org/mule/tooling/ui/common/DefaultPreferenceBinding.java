/*
 * Connects one boolean preference to a JFace preference store, writing and reading it under the
 * single key given at construction.
 */
package org.mule.tooling.ui.common;

import org.eclipse.jface.preference.IPreferenceStore;

public class DefaultPreferenceBinding implements IPreferenceStoreBinding {

    private String preferenceId;
    private IPreferenceStore preferenceStore;
    
    public DefaultPreferenceBinding(IPreferenceStore prefStore, String id) {
        this.preferenceStore = prefStore;
        this.preferenceId = id;
    }
    
    @Override
    public void sendValue(boolean value) {
      preferenceStore.setValue(preferenceId, value);
    }

    @Override
    public boolean getValue() {
        // An unset key yields the store's registered default, or false if none is registered.
        return preferenceStore.getBoolean(preferenceId);
    }

}
