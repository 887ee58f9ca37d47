/*
 * Gets and sets one IEditorSelectionListener on the implementing object.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

public interface IHasListener {
    IEditorSelectionListener getListener();

    void setListener(IEditorSelectionListener listener);
}
