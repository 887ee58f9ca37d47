// Stand-in for outside code: org.mule.runtime.api.meta.model.connection.ConnectionManagementType, with the members its callers use.
package org.mule.runtime.api.meta.model.connection;

/** How a provider's connections are kept. */
public enum ConnectionManagementType {
  POOLING, CACHED, NONE
}
