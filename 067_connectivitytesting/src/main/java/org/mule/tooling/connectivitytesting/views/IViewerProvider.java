/*
 * Contract for a component that exposes its JFace viewer and the current selection as a Mule
 * configuration, one connector item or a list of them.
 */
package org.mule.tooling.connectivitytesting.views;

import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IViewerProvider {

    public Viewer getViewer();
    
    public MuleConfiguration getMuleConfigurationSelected();

    public MessageFlowNodeItem getConnectorItemSelected();

    public List<MessageFlowNodeItem> getConnectorItemsSelected();
}
