// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

public abstract class ElementDeclaration {

  private String declaringExtension;
  private String name;

  public ElementDeclaration() {}

  public ElementDeclaration(String declaringExtension) {
    this.declaringExtension = declaringExtension;
  }

  public String getDeclaringExtension() {
    return declaringExtension;
  }

  public void setDeclaringExtension(String declaringExtension) {
    this.declaringExtension = declaringExtension;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
