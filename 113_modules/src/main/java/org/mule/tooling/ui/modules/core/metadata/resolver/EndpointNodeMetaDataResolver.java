/*
 * Resolves output metadata for endpoint nodes, starting from the parent resolver's result. An
 * outbound request-response endpoint builds new metadata from the hook-supplied payload. That
 * metadata keeps the prior FLOW, RECORD and SESSION properties and adds inbound and outbound
 * properties from the hooks. An inbound endpoint builds metadata from scratch with payload,
 * inbound properties, flow and session variables, and outbound properties. Any other case returns
 * the parent's result. Subclasses customize through the protected hooks, whose defaults give an
 * unknown payload and add only an outbound encoding property.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.MuleVersion;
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
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageExchangePattern;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class EndpointNodeMetaDataResolver extends VoidNodeMetadataResolver {

	@Override
	public final ConnectorMetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {
		// The cast assumes the node value is an EndpointNode.
		final EndpointNode endpointValue = (EndpointNode) node.getValue();

		ConnectorMetaData metaData = super.getOutputMetadata(metadataPropagationManager, node, muleProject);

		// When the parent result is null, an outbound endpoint returns null, but an inbound
		// endpoint still builds its own metadata below.
		if ((metaData != null) && (endpointValue.getDirection() == EndpointDirection.OUTBOUND)) {

			MetaData parentMetadata = metaData.getMetadata();
			// A null parent metadata is replaced by empty metadata so that the property copies
			// have a source.
			if (parentMetadata == null) {
				parentMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
			}

			// Only request-response gets new output; outbound endpoints with any other pattern
			// return the parent's result unchanged.
			if (endpointValue.getMessageExchangePattern() == MessageExchangePattern.REQUEST_RESPONSE) {
				// REQ RESP out is the one of the connector and input (OUTBOUND) what was added
				DefaultMetaData defaultMetaData = new DefaultMetaData(createOutputPayload(node, muleProject));

				// __ copy FLOW, RECORD and SESSION properties
				defaultMetaData.copyAllPropertiesWithScope(parentMetadata, MetaDataPropertyScope.FLOW);
				// INBOUND and OUTBOUND properties of the prior metadata are not copied; the hooks
				// below supply those scopes instead.
				defaultMetaData.copyAllPropertiesWithScope(parentMetadata, MetaDataPropertyScope.RECORD);
				defaultMetaData.copyAllPropertiesWithScope(parentMetadata, MetaDataPropertyScope.SESSION);


				// __ INBOUND properties
				addOutputInboundProperties(defaultMetaData, muleProject);

				// __ OUTBOUND properties
				addOutboundProperties(defaultMetaData, muleProject);

				// Labels the result with the endpoint's own name and type.
				metaData = new ConnectorMetaData(defaultMetaData, endpointValue.getName(), endpointValue.getName(), endpointValue.getType());
			}
		} else if ((endpointValue.getDirection() == EndpointDirection.INBOUND)) {
			// Nothing from the parent metadata is copied here; an inbound endpoint starts the
			// message afresh.
			DefaultMetaData defaultMetaData = new DefaultMetaData(createOutputPayload(node, muleProject));
			// __ INBOUND properties
			this.addOutputInboundProperties(defaultMetaData, muleProject);

			// __ FLOW variables
			this.addOutputFlowVariables(defaultMetaData, muleProject);

			// __ SESSION variables
			this.addOutputSessionVariables(defaultMetaData, muleProject);

			// __ OUTBOUND properties
			addOutboundProperties(defaultMetaData, muleProject);

			metaData = new ConnectorMetaData(defaultMetaData, endpointValue.getName(), endpointValue.getName(), endpointValue.getType());
		}

		return metaData;
	}

	protected MuleVersion getRuntimeVersion(IMuleProject muleProject) {
		// Parses the version string from the project's server definition.
		return new MuleVersion(muleProject.getServerDefinition().getVersion());
	}

	protected MetaDataModel createOutputPayload(IMessageProcessorNode<?> node, IMuleProject muleProject) {
		// Default payload is unknown; subclasses override this to describe their payload.
		return new DefaultUnknownMetaDataModel();
	}

	/**
	 * Default adds nothing; the same holds for the flow and session variable hooks below.
	 */
	protected void addOutputInboundProperties(MetaData metaData, IMuleProject muleProject) {
	};

	protected void addOutputFlowVariables(MetaData metaData, IMuleProject muleProject) {
	};

	protected void addOutputSessionVariables(MetaData metaData, IMuleProject muleProject) {
	};

	protected void addOutboundProperties(MetaData metaData, IMuleProject muleProject) {

		// Adds a string-typed MULE_ENCODING property with a description to the outbound scope. It
		// runs for both inbound endpoints and outbound request-response endpoints.
		metaData.addProperty(MetaDataPropertyScope.OUTBOUND, "MULE_ENCODING",
				// TODO; Add the default value as a constraint of the simpleMetaDataModel?
				new DefaultSimpleMetaDataModel(DataType.STRING), new MetaDataFieldProperty[] { new DescriptionMetaDataProperty("Encoding used for the given meesage.") });
	};

}
