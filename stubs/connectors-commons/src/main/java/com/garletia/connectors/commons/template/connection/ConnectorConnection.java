// Stand-in for outside code: the connectors' common connection template.
package com.garletia.connectors.commons.template.connection;

public interface ConnectorConnection {

  void disconnect();

  void validate();
}
