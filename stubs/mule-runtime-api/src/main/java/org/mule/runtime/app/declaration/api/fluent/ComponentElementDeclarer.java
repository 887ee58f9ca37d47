// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;

public class ComponentElementDeclarer<T extends ComponentElementDeclarer, D extends ComponentElementDeclaration>
    extends ParameterizedElementDeclarer<T, D> {

  ComponentElementDeclarer(D declaration) {
    super(declaration);
  }

  public T withConfig(String configRef) {
    declaration.setConfigRef(configRef);
    return (T) this;
  }
}
