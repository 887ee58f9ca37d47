// Stand-in for outside code: the resolved input and output types of a component.
package org.mule.runtime.api.metadata.descriptor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

public class ComponentMetadataTypesDescriptor {

  private final Map<String, MetadataType> inputMetadata;
  private final MetadataType outputMetadata;
  private final MetadataType outputAttributesMetadata;

  public ComponentMetadataTypesDescriptor(Map<String, MetadataType> inputMetadata, MetadataType outputMetadata,
                                          MetadataType outputAttributesMetadata) {
    this.inputMetadata = new LinkedHashMap<>(inputMetadata);
    this.outputMetadata = outputMetadata;
    this.outputAttributesMetadata = outputAttributesMetadata;
  }

  public Map<String, MetadataType> getInputMetadata() {
    return inputMetadata;
  }

  public Optional<MetadataType> getInputMetadata(String parameterName) {
    return Optional.ofNullable(inputMetadata.get(parameterName));
  }

  public Optional<MetadataType> getOutputMetadata() {
    return Optional.ofNullable(outputMetadata);
  }

  public Optional<MetadataType> getOutputAttributesMetadata() {
    return Optional.ofNullable(outputAttributesMetadata);
  }
}
