package org.mule.tooling.ui.modules.core.metadata.definition;

/**
 * Receives validation text to show; clear resets what was set.
 */
public interface OnValidationMessage {
    void setValidationMessage(String message);

    void clear();
}
