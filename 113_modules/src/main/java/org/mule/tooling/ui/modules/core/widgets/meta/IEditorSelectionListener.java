/*
 * Listener notified with the field editor whose selection changed.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.editors.BaseAbstractFieldEditor;

public interface IEditorSelectionListener {
    void selectionChanged(BaseAbstractFieldEditor ed);
}
