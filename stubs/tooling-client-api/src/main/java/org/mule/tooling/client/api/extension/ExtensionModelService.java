// Stand-in for outside code: org.mule.tooling.client.api.extension.ExtensionModelService, with the members its callers use.
package org.mule.tooling.client.api.extension;

import java.util.Optional;

import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.extension.model.ExtensionModel;

/** Loads the extension model of a plug-in. */
public interface ExtensionModelService {

  Optional<ExtensionModel> loadExtensionModel(ArtifactDescriptor pluginDescriptor);
}
