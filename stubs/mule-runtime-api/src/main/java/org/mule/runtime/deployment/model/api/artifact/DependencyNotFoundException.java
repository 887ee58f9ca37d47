// Stand-in for outside code: org.mule.runtime.deployment.model.api.artifact.DependencyNotFoundException, with the members its callers use.
package org.mule.runtime.deployment.model.api.artifact;

public class DependencyNotFoundException extends RuntimeException {

  public DependencyNotFoundException(String message) {
    super(message);
  }

  public DependencyNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }
}
