/*
 * Lets nodes be dragged out of a tree viewer, but not when the first selected node's model is
 * MetaDataProperties; when the drop asks for data, the viewer's current selection is passed on
 * through the local selection transfer.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class InputTreeDragSource extends DragSourceAdapter {

	private final TreeViewer viewer;

	public InputTreeDragSource(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		// An empty selection cancels the drag, so no node has to be looked up.
		if (viewer.getSelection().isEmpty()) {
			event.doit = false;
			return;
		}
		IStructuredSelection selection = ((IStructuredSelection) viewer
				.getSelection());
		GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) selection
				.getFirstElement();
		// Only the first selected node is checked.
		boolean isMetaDataProperties = node.getModel() instanceof MetaDataProperties;
		event.doit = !isMetaDataProperties;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// Other data types get no data.
		if (LocalSelectionTransfer.getTransfer().isSupportedType(
				event.dataType)) {
			LocalSelectionTransfer.getTransfer().setSelection(
					viewer.getSelection());
		}
	}

}
