// Stand-in for outside code: the connectors' common connection provider template.
package com.garletia.connectors.commons.template.connection.provider;

import com.garletia.connectors.commons.template.connection.ConnectorConnection;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;

public interface ConnectorConnectionProvider<C extends ConnectorConnection> extends ConnectionProvider<C> {

  @Override
  default void disconnect(C connection) {
    connection.disconnect();
  }

  @Override
  default ConnectionValidationResult validate(C connection) {
    try {
      connection.validate();
      return ConnectionValidationResult.success();
    } catch (RuntimeException e) {
      return ConnectionValidationResult.failure(e.getMessage(), e);
    }
  }
}
