// Stand-in for outside code: org.mule.runtime.app.declaration.api.IdentifiableElementDeclaration, with the members its callers use.
package org.mule.runtime.app.declaration.api;

/** A declaration named by its extension and its name. */
public interface IdentifiableElementDeclaration {

  String getDeclaringExtension();

  String getName();
}
