package org.mule.tooling.ui.modules.core.metadata.management;

import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * Holds the current tree selection so that actions such as DeleteAction can read it.
 */
public class NodeSelectionProvider {

    /** The selection. */
    private Optional<ISelection> selection = Optional.empty();

    /**
     * Gets the selection.
     * 
     * @return the selection
     */
    public ISelection getSelection() {
        // Optional.get throws NoSuchElementException while no selection is set.
        return selection.get();
    }

    /**
     * Sets the selection.
     * 
     * @param selection
     *            the new selection
     */
    public void setSelection(Optional<ISelection> selection) {
        // Pass Optional.empty() to clear the selection, not null.
        this.selection = selection;
    }

    /**
     * Gets the graphical node from selection.
     * 
     * @return the graphical node from selection
     */
    public GraphicalTreeNode<MetadataTypeTreeNodeModel> getGraphicalNodeFromSelection() {
        if (selection.isPresent()) {
            // Expects a structured selection whose first element is a GraphicalTreeNode, otherwise
            // the cast throws. An empty structured selection yields null.
            IStructuredSelection structuredSelection = (IStructuredSelection) getSelection();
            return (GraphicalTreeNode<MetadataTypeTreeNodeModel>) structuredSelection.getFirstElement();
        }
        return null;
    }
}
