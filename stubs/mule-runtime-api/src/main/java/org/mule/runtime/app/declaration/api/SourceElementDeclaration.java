// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

public class SourceElementDeclaration extends ComponentElementDeclaration<SourceElementDeclaration> {

  public SourceElementDeclaration() {}

  public SourceElementDeclaration(String declaringExtension) {
    super(declaringExtension);
  }
}
