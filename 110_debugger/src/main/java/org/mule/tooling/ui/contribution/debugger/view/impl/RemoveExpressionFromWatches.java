/*
 * Defines an action that removes the watch expression currently selected in a definition
 * composite's payload tree. A selection listener on that tree enables the action only while the
 * first selected node holds an ExpressionFieldDefinition. run() then reads that same first node
 * and hands it to the watches controller on the display thread.
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.contribution.debugger.controller.ExpressionFieldDefinition;
import org.mule.tooling.ui.contribution.debugger.controller.WatchesController;

public class RemoveExpressionFromWatches extends Action {

	private WatchesController watchesController;
	private TreeViewer treeViewer;

	public RemoveExpressionFromWatches(ObjectFieldDefinitionComposite definitionComposite, WatchesController watchesController) {
		this.watchesController = watchesController;
		this.treeViewer = definitionComposite.getPayloadTreeViewer();
		// Enablement is recomputed on every selection change, so it always reflects the tree's
		// current first selected node.
		treeViewer.addSelectionChangedListener(event -> {
			setEnabled(hasExpressionSelected());
		});
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE));
		setToolTipText("Remove expression from watches");
		setText("Remove expression from watches");
		// The action starts disabled and stays so until the first selection-change event selects
		// an expression node.
		this.setEnabled(false);
	}

	@Override
	public void run() {
		// The selection is read when the queued task runs, not at the moment run() is called.
		Display.getDefault().asyncExec(() -> {
			StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();
			// Only the first element is removed, even if several nodes are selected.
			TreeNode node = (TreeNode) selection.getFirstElement();
			watchesController.removeExpressionWatch(node);
		});
	}

	private boolean hasExpressionSelected() {
		StructuredSelection selection = (StructuredSelection) treeViewer.getSelection();
		if (selection.isEmpty()) {
			return false;
		}
		TreeNode node = (TreeNode) selection.getFirstElement();
		// A selected node whose value is any other type, such as a plain object field, disables
		// the action.
		return node.getValue() instanceof ExpressionFieldDefinition;
	}
}
