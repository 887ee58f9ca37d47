// Stand-in for outside code: org.mule.tooling.client.api.metadata.ComponentMetadataTypesDescriptor, with the members its callers use.
package org.mule.tooling.client.api.metadata;

import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

/** The dynamic types resolved for a component: its inputs by parameter name, its output and output attributes. */
public interface ComponentMetadataTypesDescriptor {

  Map<String, MetadataType> getInputMetadata();

  Optional<MetadataType> getOutputMetadata();

  Optional<MetadataType> getOutputAttributesMetadata();
}
