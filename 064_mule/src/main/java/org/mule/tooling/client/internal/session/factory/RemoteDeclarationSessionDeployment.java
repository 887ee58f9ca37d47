package org.mule.tooling.client.internal.session.factory;

/**
 * How creating a declaration session on the runtime went: the id of the session the agent made, or why it failed.
 */
public class RemoteDeclarationSessionDeployment {

  private final String sessionId;
  private final Exception failure;

  private RemoteDeclarationSessionDeployment(String sessionId, Exception failure) {
    this.sessionId = sessionId;
    this.failure = failure;
  }

  public static RemoteDeclarationSessionDeployment success(String sessionId) {
    return new RemoteDeclarationSessionDeployment(sessionId, null);
  }

  public static RemoteDeclarationSessionDeployment failure(Exception failure) {
    return new RemoteDeclarationSessionDeployment(null, failure);
  }

  public boolean isSuccess() {
    return failure == null;
  }

  public String getId() {
    return sessionId;
  }

  public Exception getException() {
    return failure;
  }
}
