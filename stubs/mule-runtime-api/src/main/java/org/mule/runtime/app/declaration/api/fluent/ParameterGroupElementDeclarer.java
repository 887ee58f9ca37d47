// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterValue;

public class ParameterGroupElementDeclarer {

  private final ParameterGroupElementDeclaration declaration;

  ParameterGroupElementDeclarer(ParameterGroupElementDeclaration declaration) {
    this.declaration = declaration;
  }

  public ParameterGroupElementDeclarer withParameter(String name, String value) {
    return withParameter(name, ParameterSimpleValue.of(value));
  }

  public ParameterGroupElementDeclarer withParameter(String name, ParameterValue value) {
    ParameterElementDeclaration parameter = new ParameterElementDeclaration(name);
    parameter.setValue(value);
    declaration.addParameter(parameter);
    return this;
  }

  public ParameterGroupElementDeclaration getDeclaration() {
    return declaration;
  }
}
