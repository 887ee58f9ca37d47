/*
 * Resolves metadata for a poll container. Its own input is always unknown. Its inner input, seen
 * by the first child, is a STRING payload described as an empty string. Its output is the last
 * child's output. Both the inner input and the output gain a FLOW variable when the poll has a
 * watermark element with a non-empty "variable" attribute. That variable is typed by resolving the
 * watermark's default expression against the metadata being built, or left unknown. Inner output
 * is whatever the propagator expects after the node.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.field.property.MetaDataFieldProperty;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.MetaDataModelScriptResolver;

public class PollContainerMetadataResolver implements IContainerMetadataResolver {
    private static final String DEFAULT_EXPRESSION_NAME = "default-expression";
    private static final String VARIABLE_PROPERTY_NAME = "variable";

    @Override
    public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
            IMuleProject project) {
        return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
    }

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator,
            IMessageProcessorNode<?> node, IMuleProject project) {
        // A poll with no children has no output to derive, so it is reported as unknown.
        IMessageProcessorNode<?> lastChild = node.getLastChild();
        if (lastChild != null) {
            ConnectorMetaData outputMetadata = propagator.getOutputMetadata(lastChild, project);
            // When the last child yields no metadata, empty metadata is used so the watermark
            // variable can still be added.
            MetaData pollMetadata = outputMetadata == null ? ConnectorMetaDataFactory.createEmptyMetadata() : outputMetadata
                    .getMetadata();
            addWatermarkProperties(project, node, pollMetadata);
            return ConnectorMetaDataFactory.create(node, pollMetadata);
        } else {
            return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
        }
    }

    private void addWatermarkProperties(IMuleProject project, IMessageProcessorNode<?> node, MetaData pollMetadata) {
        IMessageFlowNode poll = (IMessageFlowNode) node.getValue();
        IReadOnlyPropertyCollection watermark = PropertiesUtils.getFirstNestedElementProperty(poll,
                "http://www.garletia.org/schema/mule/core/watermark");
        // Only the first watermark element is read. Without one, or with an empty variable
        // attribute, nothing is added.
        if (watermark != null && !PropertiesUtils.isEmpty(watermark, VARIABLE_PROPERTY_NAME)) {
            String variableName = PropertiesUtils.getPropertyValue(watermark, VARIABLE_PROPERTY_NAME);
            String expression = null;
            MetaDataModel propertyMetadata = new DefaultUnknownMetaDataModel();
            if (!PropertiesUtils.isEmpty(watermark, DEFAULT_EXPRESSION_NAME)) {
                expression = PropertiesUtils.getPropertyValue(watermark, DEFAULT_EXPRESSION_NAME);
                MetaDataModelScriptResolver metaDataModelScriptResolver = new MetaDataModelScriptResolver(project);
                // The expression is resolved against the metadata being built. On the output path
                // that is the last child's output; on the inner-input path it is the empty-string
                // payload.
                propertyMetadata = metaDataModelScriptResolver.resolve(pollMetadata, expression);
            }
            pollMetadata.addProperty(MetaDataPropertyScope.FLOW, variableName, propertyMetadata, new MetaDataFieldProperty[0]);
        }
    }

    @Override
    public ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager propagator,
            IMessageProcessorNode<?> node, IMuleProject project) {
        DefaultSimpleMetaDataModel payload = new DefaultSimpleMetaDataModel(DataType.STRING);
        // The description is attached so the inner input reads as an empty string, not as an
        // arbitrary STRING.
        payload.addProperty(new DescriptionMetaDataProperty("Empty string."));
        DefaultMetaData innerPollMetadata = new DefaultMetaData(payload);
        addWatermarkProperties(project, node, innerPollMetadata);
        return ConnectorMetaDataFactory.create(node, innerPollMetadata);
    }

    @Override
    public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager propagator,
            IMessageProcessorNode<?> node, IMuleProject project) {
        return propagator.getExpectedOutputMetadata(node, project);
    }

}
