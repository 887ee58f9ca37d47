/*
 * Single-method factory contract that returns an IBasicFieldEditor.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import org.mule.tooling.ui.modules.core.widgets.editors.IBasicFieldEditor;

public interface FieldEditorCreator {

    public IBasicFieldEditor create();
}
