/*
 * Single-method callback that runs a field editor's validation.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

public interface FieldEditorValidator {
    void validate();
}
