// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

public class TopLevelParameterDeclaration extends ElementDeclaration implements GlobalElementDeclaration {

  private String refName;
  private ParameterValue value;

  public TopLevelParameterDeclaration() {}

  public TopLevelParameterDeclaration(String declaringExtension) {
    super(declaringExtension);
  }

  @Override
  public String getRefName() {
    return refName;
  }

  @Override
  public void setRefName(String refName) {
    this.refName = refName;
  }

  public ParameterValue getValue() {
    return value;
  }

  public void setValue(ParameterValue value) {
    this.value = value;
  }
}
