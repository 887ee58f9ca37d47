// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

public class OperationElementDeclaration extends ComponentElementDeclaration<OperationElementDeclaration> {

  public OperationElementDeclaration() {}

  public OperationElementDeclaration(String declaringExtension) {
    super(declaringExtension);
  }
}
