/*
 * Defines a toolbar action, enabled from construction, that asks the watches controller to drop
 * every expression watch at once. The removal is queued onto the display thread rather than run
 * directly inside run().
 */
package org.mule.tooling.ui.contribution.debugger.view.impl;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.ui.contribution.debugger.controller.WatchesController;

public class RemoveAllExpressionsFromWatches extends Action {

	private WatchesController watchesController;

	public RemoveAllExpressionsFromWatches(WatchesController watchesController) {
		this.watchesController = watchesController;
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL));
		setToolTipText("Remove all expressions from watches");
		setText("Remove all expressions from watches");
		this.setEnabled(true);
	}

	@Override
	public void run() {
		// asyncExec queues the removal on the default display's UI thread, so run() returns before
		// the watches actually change.
		Display.getDefault().asyncExec(() -> {
				watchesController.removeAllExpressionWatches();
		});
	}
}
