/*
 * Forwards collapse and expand events to the edit part given at construction; after the
 * no-argument constructor that edit part is null, so either event throws NullPointerException.
 */
package org.mule.tooling.messageflow.figure;

import org.mule.tooling.messageflow.editpart.ICollapsibleEditPart;
import org.mule.tooling.ui.widgets.listener.ICollapseListener;

public class ContainerCollapseListener implements ICollapseListener {

	private ICollapsibleEditPart editPart;

	public ContainerCollapseListener() {

	}

	public ContainerCollapseListener(ICollapsibleEditPart editPart) {
		this.editPart = editPart;
	}

	public void onCollapse() {
		editPart.collapse();
	}

	public void onExpand() {
		editPart.expand();
	}

}
