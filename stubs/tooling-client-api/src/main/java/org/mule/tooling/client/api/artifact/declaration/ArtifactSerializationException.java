// Stand-in for outside code: org.mule.tooling.client.api.artifact.declaration.ArtifactSerializationException, with the members its callers use.
package org.mule.tooling.client.api.artifact.declaration;

/** An artifact declaration could not be written or read. */
public class ArtifactSerializationException extends RuntimeException {

  public ArtifactSerializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
