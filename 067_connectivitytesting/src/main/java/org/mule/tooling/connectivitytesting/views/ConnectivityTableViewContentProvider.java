/*
 * Feeds connectors from a ConnectivityTestingManager into a TreeViewer as a flat list and applies
 * the manager's change events to the rows in place. When the input changes, the provider moves its
 * listener registration from the old manager to the new one. Items report no children, so each one
 * is a root row.
 */
package org.mule.tooling.connectivitytesting.views;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManagerEvent;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManagerListener;
import org.mule.tooling.connectivitytesting.views.model.IConnectableItem;

public class ConnectivityTableViewContentProvider implements IStructuredContentProvider, ITreeContentProvider, ConnectivityTestingManagerListener {

	private TreeViewer viewer;
	private ConnectivityTestingManager manager;

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		this.viewer = (TreeViewer) v;
		// Unregistering from the previous manager before registering on the new one keeps a
		// swapped input from sending events to this provider twice; a null input leaves it
		// unregistered.
		if (manager != null)
			manager.removeConnectablesManagerListener(this);
		this.manager = (ConnectivityTestingManager) newInput;
		if (this.manager != null)
			this.manager.addConnectablesManagerListener(this);
	}

	public void dispose() {
	}

	public Object[] getElements(Object parent) {
		// The parent argument is ignored, and the rows come from the manager stored by
		// inputChanged.
		return (Object[]) manager.getAllConnectors();
	}

	public Object getParent(Object child) {
		if (child instanceof IConnectableItem) {
			return ((IConnectableItem) child).getParent();
		}
		return null;
	}

	public Object[] getChildren(Object parent) {
		return null;
	}

	public boolean hasChildren(Object parent) {
		// With no children, the tree shows no expanders and behaves as a plain list.
		return false;
	}

	@Override
	public void connectablesChanged(final ConnectivityTestingManagerEvent event) {
		// Turning redraw off batches the removal and the addition into one repaint, and the
		// finally block turns it back on even if one of them throws.
		viewer.getTree().setRedraw(false);
		try {
			viewer.remove(event.getItemsRemoved());
			// A null parent adds the new items at the root, where the viewer's sorter and filters
			// still apply to them.
			viewer.add(event.getItemsAdded(), null);
		} finally {
			viewer.getTree().setRedraw(true);
		}
	}

}
