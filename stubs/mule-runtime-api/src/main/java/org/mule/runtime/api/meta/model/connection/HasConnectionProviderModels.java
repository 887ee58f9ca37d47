// Stand-in for outside code: org.mule.runtime.api.meta.model.connection.HasConnectionProviderModels, with the members its callers use.
package org.mule.runtime.api.meta.model.connection;

import java.util.List;

/** A model that holds ConnectionProviderModels. */
public interface HasConnectionProviderModels {

  List<ConnectionProviderModel> getConnectionProviders();
}
