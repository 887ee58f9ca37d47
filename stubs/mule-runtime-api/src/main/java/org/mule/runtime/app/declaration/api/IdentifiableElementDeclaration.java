// Stand-in for outside code: org.mule.runtime.app.declaration.api.IdentifiableElementDeclaration, with the members its callers use.
package org.mule.runtime.app.declaration.api;

public interface IdentifiableElementDeclaration {
}
