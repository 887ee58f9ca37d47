package org.mule.tooling.ui.modules.core.metadata.typeSelection;

import org.eclipse.jface.viewers.ISelection;

/**
 * Listen for the type selection events.
 * 
 */
public interface TypeSelectionListener {

    /**
     * Receives the viewer selection when a type is selected.
     */
    void typeSelected(ISelection iSelection);

    /**
     * Receives the selection on a double click.
     */
    void typeDoubleClicked(ISelection iSelection);
}
