// Stand-in for outside code: org.mule.runtime.ast.api.ArtifactAst, with the members its callers use.
package org.mule.runtime.ast.api;

public interface ArtifactAst {
}
