// Stand-in for outside code: org.mule.tooling.client.api.artifact.declaration.request.JsonArtifactDeserializationRequest, with the members its callers use.
package org.mule.tooling.client.api.artifact.declaration.request;

/** Asks for the declaration held by a JSON document. */
public class JsonArtifactDeserializationRequest {

  private String artifactSource;

  public JsonArtifactDeserializationRequest() {}

  public String getArtifactSource() {
    return artifactSource;
  }

  public void setArtifactSource(String artifactSource) {
    this.artifactSource = artifactSource;
  }
}
