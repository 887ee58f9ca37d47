// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

public abstract class ParameterizedElementDeclarer<T extends ParameterizedElementDeclarer, D extends ParameterizedElementDeclaration> {

  protected final D declaration;

  ParameterizedElementDeclarer(D declaration) {
    this.declaration = declaration;
  }

  public T withParameterGroup(ParameterGroupElementDeclaration group) {
    declaration.addParameterGroup(group);
    return (T) this;
  }

  public D getDeclaration() {
    return declaration;
  }
}
