/*
 * Dialog controller whose update step carries over the properties that the component metadata does
 * not recognize. It gets the metadata service from the node definition and reads the properties
 * already on the host's node. It then passes them, together with the project's server version, to
 * copyUnknownAttributeProperties, which writes them into the target map. The method returns true
 * on every path.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.osgi.framework.Version;

public class UnknownAttributeDialogController implements IDialogController {
    @Override
    public boolean doUpdate(ISimpleHost pageHost, PropertyCollectionMap properties, NodeDefinition definition, IMuleProject muleProject, MuleConfiguration configuration) {
        AbstractComponentMeta componentMeta = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
        if (pageHost != null) {
            IMessageFlowNode node = pageHost.getNode();
            if (node != null) {
                // Inserting the original unknown properties into the new target map
                IReadOnlyPropertyCollection source = node.getProperties();
                // The copy is skipped without a source collection or a project. It is also skipped
                // when the host or node is missing, and true is still returned.
                if (source != null && muleProject != null) {
                    IServerDefinition serverDefinition = muleProject.getServerDefinition();
                    String versionStr = serverDefinition.getVersion();
                    // The version string is parsed as an OSGi Version, which throws
                    // IllegalArgumentException if the text is not in major.minor.micro.qualifier
                    // form.
                    Version currentVersion = new Version(versionStr);
                    componentMeta.copyUnknownAttributeProperties(source, properties, currentVersion);
                }
            }
        }
        return true;
    }
}
