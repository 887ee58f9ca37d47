package org.mule.tooling.client.internal.session.factory;

import java.util.Optional;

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

  public String getSessionId() {
    return sessionId;
  }

  public Optional<Exception> getFailure() {
    return Optional.ofNullable(failure);
  }
}
