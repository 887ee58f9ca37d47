// Stand-in for outside code: org.mule.datasense.api.metadataprovider.ExtensionsProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;

/** The extension models DataSense knows the components of the application by. */
@FunctionalInterface
public interface ExtensionsProvider {

  Set<ExtensionModel> getExtensions();
}
