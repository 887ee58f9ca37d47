package org.mule.tooling.metadata.cache;

/**
 * The metadata set by hand on one message processor, kept in the project's custom metadata cache under its id.
 */
public class MessageProcessorMetadataEntry implements IMessageProcessorMetadata {

  private final String metadataId;
  private final IMessageMetadataContents inputMessageMetadata;
  private final IMessageMetadataContents outputMessageMetadata;

  public MessageProcessorMetadataEntry(String metadataId, IMessageMetadataContents inputMessageMetadata,
                                       IMessageMetadataContents outputMessageMetadata) {
    this.metadataId = metadataId;
    this.inputMessageMetadata = inputMessageMetadata;
    this.outputMessageMetadata = outputMessageMetadata;
  }

  public String getMetadataId() {
    return metadataId;
  }

  @Override
  public IMessageMetadataContents getInputMessageMetadata() {
    return inputMessageMetadata;
  }

  @Override
  public IMessageMetadataContents getOutputMessageMetadata() {
    return outputMessageMetadata;
  }
}
