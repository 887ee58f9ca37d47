// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

import java.util.ArrayList;
import java.util.List;

public class ArtifactDeclaration extends ElementDeclaration {

  private List<GlobalElementDeclaration> globalElements = new ArrayList<>();

  public List<GlobalElementDeclaration> getGlobalElements() {
    return globalElements;
  }

  public void addGlobalElement(GlobalElementDeclaration element) {
    globalElements.add(element);
  }
}
