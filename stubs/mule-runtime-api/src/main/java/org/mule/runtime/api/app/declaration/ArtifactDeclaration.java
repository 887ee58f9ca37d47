// Stand-in for outside code: org.mule.runtime.api.app.declaration.ArtifactDeclaration, with the members its callers use.
package org.mule.runtime.api.app.declaration;

public class ArtifactDeclaration {
}
