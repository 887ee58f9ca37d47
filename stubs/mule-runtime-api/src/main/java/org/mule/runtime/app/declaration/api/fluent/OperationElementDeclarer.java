// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.OperationElementDeclaration;

public class OperationElementDeclarer extends ComponentElementDeclarer<OperationElementDeclarer, OperationElementDeclaration> {

  OperationElementDeclarer(OperationElementDeclaration declaration) {
    super(declaration);
  }
}
