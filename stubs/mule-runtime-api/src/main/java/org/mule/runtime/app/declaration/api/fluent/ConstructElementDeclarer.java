// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConstructElementDeclaration;

public class ConstructElementDeclarer extends ComponentElementDeclarer<ConstructElementDeclarer, ConstructElementDeclaration> {

  ConstructElementDeclarer(ConstructElementDeclaration declaration) {
    super(declaration);
  }

  public ConstructElementDeclarer withRefName(String refName) {
    declaration.setRefName(refName);
    return this;
  }

  public ConstructElementDeclarer withComponent(ComponentElementDeclaration component) {
    declaration.addComponent(component);
    return this;
  }
}
