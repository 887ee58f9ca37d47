package org.mule.tooling.metadata.cache;

import java.util.Map;

import org.mule.common.metadata.MetaDataModel;

/**
 * The metadata a user set by hand on one side of a message processor; what is not set stays null, so it is left as
 * propagated.
 */
public class MessageMetadataContents implements IMessageMetadataContents {

  private MetaDataModel payloadMetadata;
  private Map<String, MetaDataModel> flowVars;
  private Map<String, MetaDataModel> sessionVars;
  private Map<String, MetaDataModel> recordProperties;
  private Map<String, MetaDataModel> inboundProperties;
  private Map<String, MetaDataModel> outboundProperties;

  @Override
  public MetaDataModel getPayloadMetadata() {
    return payloadMetadata;
  }

  public void setPayloadMetadata(MetaDataModel payloadMetadata) {
    this.payloadMetadata = payloadMetadata;
  }

  @Override
  public Map<String, MetaDataModel> getFlowVars() {
    return flowVars;
  }

  @Override
  public Map<String, MetaDataModel> getSessionVars() {
    return sessionVars;
  }

  @Override
  public Map<String, MetaDataModel> getRecordProperties() {
    return recordProperties;
  }

  @Override
  public Map<String, MetaDataModel> getInboundProperties() {
    return inboundProperties;
  }

  @Override
  public Map<String, MetaDataModel> getOutboundProperties() {
    return outboundProperties;
  }
}
