/*
 * Models an element that removes a message property. Its output is the incoming metadata with one
 * named field dropped from a scope, and the subclass supplies the node attribute that holds the
 * field name and the scope to remove it from.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public abstract class AbstractRemovePropertyMetadataResolver extends VoidNodeMetadataResolver {

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject muleProject)
    {
        // No new metadata is built: the object obtained from the manager is changed and then
        // returned.
        ConnectorMetaData inputMetadata =  resolverManager.getIncomingMetadata(node, muleProject);
        // When nothing arrives, no removal happens and the incoming value, possibly null, is
        // returned as it is.
        if (inputMetadata != null && inputMetadata.getMetadata()!= null)
        {
            IMessageFlowNode setPropertyNode = (IMessageFlowNode) node.getValue();
            IReadOnlyPropertyCollection setPropertyProperties = setPropertyNode.getProperties();

            if (setPropertyProperties !=null)
            {
                // getPropertyName names the node attribute to read. That attribute's value is the
                // field name removed from the scope.
                IReadOnlyProperty propertyNameProperty = setPropertyProperties.getProperty(getPropertyName());

                if (propertyNameProperty !=null)
                {
                    //We try to remove the property from that scope
                    inputMetadata.getMetadata().getProperties(getPropertyScope()).removeFieldByName(propertyNameProperty.getValue());
                }
            }
        }
        // Returned even when the node has no properties or no name attribute, in which case it is
        // unchanged.
        return inputMetadata;
    }

    protected abstract String getPropertyName();

    protected abstract MetaDataPropertyScope getPropertyScope();

}
