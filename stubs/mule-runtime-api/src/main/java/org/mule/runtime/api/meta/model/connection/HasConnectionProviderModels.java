// Stand-in for outside code: org.mule.runtime.api.meta.model.connection.HasConnectionProviderModels, with the members its callers use.
package org.mule.runtime.api.meta.model.connection;

public interface HasConnectionProviderModels {
}
