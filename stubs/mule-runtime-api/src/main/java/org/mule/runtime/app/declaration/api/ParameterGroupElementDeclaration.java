// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ParameterGroupElementDeclaration extends ElementDeclaration {

  private List<ParameterElementDeclaration> parameters = new ArrayList<>();

  public ParameterGroupElementDeclaration() {}

  public ParameterGroupElementDeclaration(String name) {
    setName(name);
  }

  public List<ParameterElementDeclaration> getParameters() {
    return parameters;
  }

  public void addParameter(ParameterElementDeclaration parameter) {
    parameters.add(parameter);
  }

  public Optional<ParameterElementDeclaration> getParameter(String name) {
    return parameters.stream().filter(p -> name.equals(p.getName())).findFirst();
  }
}
