package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.osgi.framework.Version;

public class UnknownAttributeDialogController implements IDialogController {
    @Override
    public boolean doUpdate(ISimpleHost pageHost, PropertyCollectionMap properties, NodeDefinition definition, IMuleProject muleProject) {
        AbstractComponentMeta componentMeta = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
        if (pageHost != null) {
            MessageFlowNode node = pageHost.getNode();
            if (node != null) {
                // Inserting the original unknown properties into the new target map
                PropertyCollection source = node.getProperties();
                if (source != null && muleProject != null) {
                    ServerDefinition serverDefinition = muleProject.getServerDefinition();
                    String versionStr = serverDefinition.getVersion();
                    // OSGi Version throws IllegalArgumentException when the string is not a valid
                    // version.
                    Version currentVersion = new Version(versionStr);
                    componentMeta.copyUnknownAttributeProperties(source, properties, currentVersion);
                }
            }
        }
        return true;
    }
}
