/*
 * Contract for pushing a boolean setting to a backing store and reading it back.
 */
package org.mule.tooling.ui.common;

public interface IPreferenceStoreBinding {

    void sendValue(boolean value);
    boolean getValue();

    
}
