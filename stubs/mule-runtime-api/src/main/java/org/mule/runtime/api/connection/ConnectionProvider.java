// Stand-in for outside code: org.mule.runtime.api.connection.ConnectionProvider, with the members its callers use.
package org.mule.runtime.api.connection;

public interface ConnectionProvider<C> {

  C connect() throws ConnectionException;

  void disconnect(C connection);

  ConnectionValidationResult validate(C connection);
}
