package org.mule.tooling.metadata.cache;

import java.util.Map;

import org.mule.common.metadata.MetaDataModel;

/**
 * The metadata a user set by hand on one side (input or output) of a message processor: the payload
 * and the properties of each scope by name. A null payload or map leaves that part as propagated.
 */
public interface IMessageMetadataContents {

  MetaDataModel getPayloadMetadata();

  Map<String, MetaDataModel> getFlowVars();

  Map<String, MetaDataModel> getSessionVars();

  Map<String, MetaDataModel> getRecordProperties();

  Map<String, MetaDataModel> getInboundProperties();

  Map<String, MetaDataModel> getOutboundProperties();
}
