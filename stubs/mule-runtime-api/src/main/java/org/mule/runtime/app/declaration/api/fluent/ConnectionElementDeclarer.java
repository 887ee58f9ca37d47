// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;

public class ConnectionElementDeclarer extends ParameterizedElementDeclarer<ConnectionElementDeclarer, ConnectionElementDeclaration> {

  ConnectionElementDeclarer(ConnectionElementDeclaration declaration) {
    super(declaration);
  }
}
