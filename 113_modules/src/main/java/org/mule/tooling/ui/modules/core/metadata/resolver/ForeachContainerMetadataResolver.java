/*
 * Computes metadata around a for-each scope: what it expects as input, what its inner processors
 * receive, and what it outputs. Input is derived backwards from the first processor inside the
 * nested container, with that processor's payload wrapped as a list. The inner input is derived
 * forwards: the collection expression is resolved against the incoming metadata and then narrowed
 * to one element or kept as a list, depending on batchSize. A flow-scoped integer counter variable
 * is then added. Output passes incoming metadata through unchanged, and inner output is always
 * unknown.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.MetaDataModelScriptResolver;

public class ForeachContainerMetadataResolver implements IContainerMetadataResolver {

    /**
     * Property naming the flow variable that carries the iteration counter. Blank or missing
     * values fall back to "counter".
     */
    private static final String COUNTER_VARIABLE_NAME_PROPERTY_NAME = "counterVariableName";
    private static final String DEFAULT_COUNTER_VARIABLE_NAME = "counter";
    /**
     * Property whose integer value chooses between a single element and the whole list as the
     * inner payload.
     */
    private static final String BATCH_SIZE_PROPERTY_NAME = "batchSize";

    @Override
    public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        // Wrap the input of the nested container's first processor in a list, otherwise use the expected output
        if (node.hasChildren()) {
            // The first child is taken as the nested container that holds the scope's processors.
            IMessageProcessorNode<?> nestedContainer = node.getFirstChild();
            if (nestedContainer.hasChildren()) {
                IMessageProcessorNode<?> firstChild = nestedContainer.getFirstChild();
                ConnectorMetaData inputMetadata = propagator.getInputMetadata(firstChild, project);
                if (inputMetadata != null) {
                    // Only the payload of the inner input is wrapped; for example, an inner input
                    // with a String payload becomes a list of String. The connector, operation and
                    // type names are copied unchanged.
                    DefaultMetaData listedMetadata = new DefaultMetaData(new DefaultListMetaDataModel(inputMetadata.getMetadata().getPayload()));
                    return new ConnectorMetaData(listedMetadata, inputMetadata.getConnectorName(), inputMetadata.getOperationName(), inputMetadata.getTypeName());
                }
            }
        }
        // Used when the scope has no nested processors, or when the first processor yields no
        // input metadata.
        return propagator.getExpectedOutputMetadata(node, project);
    }

	@Override
	public ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {

		ConnectorMetaData inputMetadata = propagator.getIncomingMetadata(node, project);
		// Nothing can be derived without incoming metadata, so null input, or input without
		// metadata, is returned untouched.
		if (inputMetadata != null && inputMetadata.getMetadata() != null) {

			// Elements are defined by the collection
			MessageFlowNode foreach = (MessageFlowNode) node.getValue();
			IReadOnlyPropertyCollection properties = foreach.getProperties();

			MetaData inputMetadataModel = inputMetadata.getMetadata();
			// A missing collection property defaults to the expression #[payload], so the incoming
			// payload itself is what gets iterated.
			String collectionValue = PropertiesUtils.getPropertyValue(properties, "collection", "#[payload]");

			MetaDataModelScriptResolver metaDataModelScriptResolver = new MetaDataModelScriptResolver(project);
			// Evaluates the collection expression against the incoming metadata to get the model
			// being iterated.
			MetaDataModel payload = metaDataModelScriptResolver.resolve(inputMetadataModel, collectionValue);

			int batchSize = 1;
			String counterVariableName = DEFAULT_COUNTER_VARIABLE_NAME;

			// Without a property collection, a batch size of 1 and the default counter name apply.
			if (properties != null) {
				batchSize = getBatchSize(properties);
				counterVariableName = getCounterVariableName(properties);
			}

			// if payload is a list... add the list metadata
			if (payload instanceof ListMetaDataModel) {
				DefaultMetaData defaultMetaData;
				// A batch size of 1, 0 or below gives one element as the payload, so a list of
				// Order becomes Order. Larger sizes, such as 5, keep the whole list model as the
				// payload.
				if (batchSize <= 1) {
					MetaDataModel elementModel = ((ListMetaDataModel) payload).getElementModel();
					defaultMetaData = new DefaultMetaData(inputMetadataModel, elementModel);
				} else {
					defaultMetaData = new DefaultMetaData(inputMetadataModel, payload);
				}
				// The new metadata keeps the incoming metadata's connector, operation and type
				// names.
				inputMetadata = new ConnectorMetaData(defaultMetaData, inputMetadata.getConnectorName(), inputMetadata.getOperationName(), inputMetadata.getTypeName());
			}

			// Add the counter as a flow property
			inputMetadata.getMetadata().addProperty(MetaDataPropertyScope.FLOW, counterVariableName, new DefaultSimpleMetaDataModel(DataType.INTEGER),
					new DescriptionMetaDataProperty("The foreach counter that starts from 1."));
		}

		// When the resolved model is not a list, no new metadata was built. In that case the
		// counter property was added to the same MetaData instance the propagator returned.
		return inputMetadata;
	}

	/**
	 * Returns the configured counter name unless it is null, empty or whitespace only.
	 */
	private String getCounterVariableName(IReadOnlyPropertyCollection properties) {
		IReadOnlyProperty counterProperty = properties.getProperty(COUNTER_VARIABLE_NAME_PROPERTY_NAME);
		if (counterProperty != null && !StringUtils.isBlank(counterProperty.getValue())) {
			return counterProperty.getValue();
		}
		return DEFAULT_COUNTER_VARIABLE_NAME;
	}

	/**
	 * Parses batchSize as a decimal int. A missing property, a null or empty value, or text such
	 * as "ten" all give 1. Values such as "0" or "-3" are returned as they are and are later
	 * treated like 1.
	 */
	protected int getBatchSize(IReadOnlyPropertyCollection properties) {
		IReadOnlyProperty batchSizeProperty = properties.getProperty(BATCH_SIZE_PROPERTY_NAME);
		if (batchSizeProperty != null) {
			String batchSizeStringValue = batchSizeProperty.getValue();
			try {
				return Integer.parseInt(batchSizeStringValue);
			} catch (NumberFormatException e) {
				// not a number, fall back to the default batch size
			}
		}
		return 1;
	}

	@Override
	public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		// Inner output is never derived; every for-each reports unknown metadata for its inner
		// chain.
		return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
	}

	@Override
	public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
		// The <for-each> returns the same metadata that comes into it
		return propagator.getIncomingMetadata(node, project);
	}
}
