// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

public class ParameterElementDeclaration extends ElementDeclaration {

  private ParameterValue value;

  public ParameterElementDeclaration() {}

  public ParameterElementDeclaration(String name) {
    setName(name);
  }

  public ParameterValue getValue() {
    return value;
  }

  public void setValue(ParameterValue value) {
    this.value = value;
  }
}
