package org.mule.tooling.metadata.cache;

/**
 * The metadata set by hand on a message processor: what it receives and what it produces.
 */
public interface IMessageProcessorMetadata {

  IMessageMetadataContents getInputMessageMetadata();

  IMessageMetadataContents getOutputMessageMetadata();
}
