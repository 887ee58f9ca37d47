// Stand-in for outside code: org.mule.runtime.api.meta.model.connection.ConnectionProviderModel, with the members its callers use.
package org.mule.runtime.api.meta.model.connection;

public interface ConnectionProviderModel {
}
