// Stand-in for outside code: the runtime's fluent declaration builders.
package org.mule.runtime.app.declaration.api.fluent;

import org.mule.runtime.app.declaration.api.SourceElementDeclaration;

public class SourceElementDeclarer extends ComponentElementDeclarer<SourceElementDeclarer, SourceElementDeclaration> {

  SourceElementDeclarer(SourceElementDeclaration declaration) {
    super(declaration);
  }
}
