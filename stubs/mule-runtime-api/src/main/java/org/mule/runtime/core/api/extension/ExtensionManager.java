// Stand-in for outside code: the runtime API (only the members the parts call).
package org.mule.runtime.core.api.extension;

import org.mule.runtime.api.meta.model.ExtensionModel;

import java.util.Optional;
import java.util.Set;

public interface ExtensionManager {

  Set<ExtensionModel> getExtensions();

  Optional<ExtensionModel> getExtension(String extensionName);
}
