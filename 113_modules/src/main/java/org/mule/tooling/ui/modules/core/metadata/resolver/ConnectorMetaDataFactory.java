/*
 * Static helpers that build ConnectorMetaData labeled after a flow node: each method that takes a
 * node uses the name of the node's flow entity as both connector and operation name, with an empty
 * type name. They differ only in the payload and base metadata they wrap.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;

public class ConnectorMetaDataFactory {

	/**
	 * Builds a new object on each call with an unknown payload, so callers can add properties to
	 * it without affecting other results.
	 */
	public static DefaultMetaData createEmptyMetadata() {
		return new DefaultMetaData(new DefaultUnknownMetaDataModel());
	}

	public static ConnectorMetaData createUnknownConnectorMetaData(IMessageProcessorNode<?> node) {
		final MessageFlowEntity value = node.getValue();
		final String name = MessageFlowUtils.getName(value);
		return new ConnectorMetaData(createEmptyMetadata(), name, name, "");
	}

	/**
	 * Wraps the given metadata as is rather than building a new one.
	 */
	public static ConnectorMetaData create(IMessageProcessorNode<?> node, MetaData metadata) {
		final MessageFlowEntity value = node.getValue();
		final String name = MessageFlowUtils.getName(value);
		return new ConnectorMetaData(metadata, name, name, "");
	}

	/**
	 * Builds fresh metadata from the payload alone, with no base metadata.
	 */
	public static ConnectorMetaData createMetaData(IMessageProcessorNode<?> node, MetaDataModel payload) {
		final MessageFlowEntity value = node.getValue();
		final String name = MessageFlowUtils.getName(value);
		return new ConnectorMetaData(new DefaultMetaData(payload), name, name, "");
	}

	/**
	 * Builds new metadata from currentMetadata and the given payload.
	 */
	public static ConnectorMetaData createMetaData(IMessageProcessorNode<?> node, MetaDataModel payload, MetaData currentMetadata) {
		final MessageFlowEntity value = node.getValue();
		final String name = MessageFlowUtils.getName(value);
		return new ConnectorMetaData(new DefaultMetaData(currentMetadata, payload), name, name, "");
	}

}
