// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class ParameterizedElementDeclaration extends ElementDeclaration {

  private List<ParameterGroupElementDeclaration> parameterGroups = new ArrayList<>();

  public ParameterizedElementDeclaration() {}

  public ParameterizedElementDeclaration(String declaringExtension) {
    super(declaringExtension);
  }

  public List<ParameterGroupElementDeclaration> getParameterGroups() {
    return parameterGroups;
  }

  public void addParameterGroup(ParameterGroupElementDeclaration group) {
    parameterGroups.add(group);
  }

  public Optional<ParameterGroupElementDeclaration> getParameterGroup(String name) {
    return parameterGroups.stream().filter(g -> name.equals(g.getName())).findFirst();
  }

  public abstract void accept(ParameterizedElementDeclarationVisitor visitor);
}
