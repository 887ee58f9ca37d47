/*
 * Holds a boolean in memory instead of a preference store: sendValue overwrites the value that
 * getValue returns, starting from the constructor argument.
 */
package org.mule.tooling.ui.common;

public class NoPrefStoreBinding implements IPreferenceStoreBinding {

    private boolean defaultValue;

    public NoPrefStoreBinding(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void sendValue(boolean value) {
        defaultValue = value;
    }

    @Override
    public boolean getValue() {
        return defaultValue;
    }

}
