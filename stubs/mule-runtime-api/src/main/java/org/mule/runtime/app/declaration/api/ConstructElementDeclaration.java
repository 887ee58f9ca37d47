// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

import java.util.ArrayList;
import java.util.List;

public class ConstructElementDeclaration extends ComponentElementDeclaration<ConstructElementDeclaration>
    implements GlobalElementDeclaration {

  private String refName;
  private List<ComponentElementDeclaration> components = new ArrayList<>();

  public ConstructElementDeclaration() {}

  public ConstructElementDeclaration(String declaringExtension) {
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

  public List<ComponentElementDeclaration> getComponents() {
    return components;
  }

  public void addComponent(ComponentElementDeclaration component) {
    components.add(component);
  }
}
