// Stand-in for outside code: org.mule.tooling.client.api.extension.model.connection.ConnectionProviderModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.connection;

public interface ConnectionProviderModel {

  String getName();
}
