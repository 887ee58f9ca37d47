/*
 * Filters the connections tree so that configuration items are always shown and message flow node
 * items are shown only when MessageFlowUtils.isConnector accepts their node, checked under the
 * manager's current Mule project; every other element is hidden.
 */
package org.mule.tooling.connectivitytesting.views;

import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.connectivitytesting.views.model.MuleConfigurationItem;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class ConnectorViewerFilter extends ViewerFilter {
	@Override
	public boolean select(Viewer viewer, Object parentElement, final Object element) {
		if (element instanceof MuleConfigurationItem) {
			return true;
		} else if (element instanceof MessageFlowNodeItem) {
			// The connector check runs under ConnectivityTestingManager's project; false is passed
			// as the third argument next to the callable.
			return StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					MessageFlowNodeItem messageFlowNodeItem = (MessageFlowNodeItem) element;
					MessageFlowNode messageFlowNode = messageFlowNodeItem.getMessageFlowNode();
					return MessageFlowUtils.isConnector(messageFlowNode);
				}
			}, ConnectivityTestingManager.getManager().getMuleProject(),false);
		}
		// Any element that is neither a configuration item nor a flow node item is filtered out.
		return false;
	}

}
