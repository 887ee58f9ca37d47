// Stand-in for outside code: org.mule.tooling.client.api.exception.ToolingArtifactNotFoundException, with the members its callers use.
package org.mule.tooling.client.api.exception;

/** No tooling artifact is known by the id asked for. */
public class ToolingArtifactNotFoundException extends ToolingException {

  public ToolingArtifactNotFoundException(String message) {
    super(message);
  }
}
