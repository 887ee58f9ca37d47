// Stand-in for outside code: org.mule.tooling.client.api.extension.ExtensionModelService, with the members its callers use.
package org.mule.tooling.client.api.extension;

import java.util.Optional;

import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;

/** Loads the extension model of a plug-in. */
public interface ExtensionModelService {

  Optional<ExtensionModel> loadExtensionModel(ArtifactDescriptor pluginDescriptor);

  /** The XSD of the plug-in's DSL; a service that has none to give refuses. */
  default Optional<String> loadExtensionSchema(ArtifactDescriptor pluginDescriptor) {
    throw new UnsupportedOperationException("This service does not give extension schemas");
  }
}
