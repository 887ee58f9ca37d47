// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.app.declaration.api.GlobalElementDeclaration;

public class ArtifactDeclarer {

  private final ArtifactDeclaration declaration;

  ArtifactDeclarer(ArtifactDeclaration declaration) {
    this.declaration = declaration;
  }

  public ArtifactDeclarer withGlobalElement(GlobalElementDeclaration element) {
    declaration.addGlobalElement(element);
    return this;
  }

  public ArtifactDeclaration getDeclaration() {
    return declaration;
  }
}
