/*
 * Models an element that sets a message property. Its output is the incoming metadata, or unknown
 * metadata when nothing arrives, plus one property in the subclass's scope. That property's type
 * comes from the node's "value" attribute through getPropertyMetadataModel, which evaluates script
 * expressions against the incoming metadata and otherwise falls back to an unknown model.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.MetaDataModelScriptResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.ScriptUtils;

public abstract class AbstractSetPropertyMetadataResolver extends VoidNodeMetadataResolver
{

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject muleProject)
    {
        ConnectorMetaData inputMetadata =  resolverManager.getIncomingMetadata(node, muleProject);
        // Unlike removal, missing incoming metadata is replaced with unknown metadata for this
        // node, so the property can still be added.
        if (inputMetadata == null || inputMetadata.getMetadata()== null)
        {
            inputMetadata = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
        }
        IMessageFlowNode setPropertyNode = (IMessageFlowNode) node.getValue();
        IReadOnlyPropertyCollection setPropertyProperties = setPropertyNode.getProperties();
        if (setPropertyProperties !=null)
        {
            IReadOnlyProperty propertyNameProperty = setPropertyProperties.getProperty(getPropertyName());
            IReadOnlyProperty valueProperty = setPropertyProperties.getProperty("value");
            // A missing value attribute counts as an empty string, which getPropertyMetadataModel
            // turns into an unknown model.
            String value = valueProperty != null ? valueProperty.getValue(): "";

            // A blank or missing property name adds nothing, and the metadata is returned
            // unchanged.
            if (propertyNameProperty !=null && StringUtils.isNotBlank(propertyNameProperty.getValue()) )
            {
                //We calculate the output metadata model statically
                MetaDataModel resolve = getPropertyMetadataModel(muleProject, inputMetadata.getMetadata(), value);

                // The field carries a description naming the defining node; for example, a node
                // named X yields "Property was defined by :'X'".
                inputMetadata.getMetadata().addProperty(getPropertyScope(), propertyNameProperty.getValue(), resolve,new MetaDataFieldProperty[]{new DescriptionMetaDataProperty("Property was defined by :'" + setPropertyNode.getName() + "'")});
            }
        }
        return inputMetadata;
    }

    /**
     * Never returns null. A blank value gives an unknown model, a non-script literal gives an
     * unknown model, and a script whose resolver returns null also gives an unknown model.
     */
    public static MetaDataModel getPropertyMetadataModel(IMuleProject muleProject, MetaData inputMetadata, String value) {

        MetaDataModel resolve = null;

        if (StringUtils.isNotBlank(value))
        {
            if (ScriptUtils.isScript(value))
            {

                String script = ScriptUtils.getScriptContent(value);
                // The script body is resolved with the incoming metadata as context, so the model
                // it yields can depend on what reaches the node.
                resolve = new MetaDataModelScriptResolver(muleProject).resolve(inputMetadata,script);

            }
        }
        if  (resolve == null)
        {
            resolve = new DefaultUnknownMetaDataModel();
        }
        return resolve;
    }

    protected abstract String getPropertyName();

    protected abstract MetaDataPropertyScope getPropertyScope();

}
