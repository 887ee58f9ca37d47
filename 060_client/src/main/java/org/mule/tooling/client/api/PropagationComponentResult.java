/*
 * Read-only view of the metadata DataSense propagated to one component: six event types around it,
 * plus the path of the component they belong to.
 */
package org.mule.tooling.client.api;

import org.mule.tooling.client.metadata.MetadataEvent;

/** The events a component receives, gives and expects. */
public interface PropagationComponentResult {

  IComponentPath getComponentPath();

  MetadataEvent getInputMetadataType();

  MetadataEvent getOutputMetadataType();

  MetadataEvent getIncomingMetadataType();

  MetadataEvent getExpectedMetadataType();

  MetadataEvent getExpectedInputMetadataType();

  MetadataEvent getResultMetadataType();
}
