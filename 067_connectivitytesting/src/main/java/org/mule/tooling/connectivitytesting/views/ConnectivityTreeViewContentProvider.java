/*
 * Feeds a JFace tree from the ConnectivityTestingManager that is set as the viewer's input. The
 * provider also registers as that manager's listener, so the items it reports as added or removed
 * are applied to the tree without a full refresh.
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

public class ConnectivityTreeViewContentProvider implements IStructuredContentProvider,
	ITreeContentProvider, ConnectivityTestingManagerListener {
    private TreeViewer viewer;
    private ConnectivityTestingManager manager;

    @Override
    public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput) {
	// The input must be a TreeViewer holding a ConnectivityTestingManager or null; the listener
	// registration moves from the old manager to the new one, so only one manager notifies this
	// provider.
	this.viewer = (TreeViewer) inputViewer;
	if (this.manager != null)
	    this.manager.removeConnectablesManagerListener(this);
	this.manager = (ConnectivityTestingManager) newInput;
	if (this.manager != null)
	    this.manager.addConnectablesManagerListener(this);
    }

    @Override
    public void dispose() {

    }

    @Override
    public Object[] getElements(Object parent) {
	// Root elements are the manager's connectables, whatever parent object the viewer passes in.
	return manager.getConnectables();
    }

    @Override
    public Object getParent(Object child) {
	if (child instanceof IConnectableItem) {
	    return ((IConnectableItem) child).getParent();
	}
	return null;
    }

    @Override
    public Object[] getChildren(Object parent) {
	// The parent must be an IConnectableItem, because the cast fails for any other type.
	return manager.getChildren((IConnectableItem)parent);
    }

    @Override
    public boolean hasChildren(Object parent) {
	// Reports children only when the manager returns a non-empty array for the element.
	if (this.manager.getChildren(parent).length > 0) {
	    return true;
	}
	return false;
    }

    @Override
    public void connectablesChanged(ConnectivityTestingManagerEvent event) {
	// Redraw is switched off so the removal and the addition repaint the tree once; the finally
	// block turns it back on even if either call throws.
	viewer.getTree().setRedraw(false);
	try {
	    viewer.remove(event.getItemsRemoved());
	    viewer.add(event.getItemsAdded(), null);
	} finally {
	    viewer.getTree().setRedraw(true);
	}
    }


}
