// Stand-in for outside code: org.mule.tooling.client.api.artifact.declaration.request.JsonArtifactSerializationRequest, with the members its callers use.
package org.mule.tooling.client.api.artifact.declaration.request;

import org.mule.runtime.app.declaration.api.ArtifactDeclaration;

/** Asks for the JSON form of a declaration. */
public class JsonArtifactSerializationRequest {

  private final ArtifactDeclaration artifactDeclaration;

  public JsonArtifactSerializationRequest(ArtifactDeclaration artifactDeclaration) {
    this.artifactDeclaration = artifactDeclaration;
  }

  public ArtifactDeclaration getArtifactDeclaration() {
    return artifactDeclaration;
  }
}
