/*
 * Implements both type selection callbacks as empty methods, so a listener can override only the
 * event it needs.
 */
package org.mule.tooling.ui.modules.core.metadata.typeSelection;

import org.eclipse.jface.viewers.ISelection;

public class TypeSelectionAdapter implements TypeSelectionListener {

    @Override
    public void typeSelected(ISelection iSelection) {
    }

    @Override
    public void typeDoubleClicked(ISelection iSelection) {
    }

}
