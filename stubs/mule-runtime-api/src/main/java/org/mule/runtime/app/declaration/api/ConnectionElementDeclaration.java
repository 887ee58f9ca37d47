// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

public class ConnectionElementDeclaration extends ParameterizedElementDeclaration implements IdentifiableElementDeclaration {

  public ConnectionElementDeclaration() {}

  public ConnectionElementDeclaration(String declaringExtension) {
    super(declaringExtension);
  }

  @Override
  public void accept(ParameterizedElementDeclarationVisitor visitor) {
    visitor.visit(this);
  }
}
