// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

public abstract class ComponentElementDeclaration<T extends ComponentElementDeclaration> extends ParameterizedElementDeclaration {

  private String configRef;

  public ComponentElementDeclaration() {}

  public ComponentElementDeclaration(String declaringExtension) {
    super(declaringExtension);
  }

  public String getConfigRef() {
    return configRef;
  }

  public void setConfigRef(String configRef) {
    this.configRef = configRef;
  }

  @Override
  public void accept(ParameterizedElementDeclarationVisitor visitor) {
    visitor.visit(this);
  }
}
