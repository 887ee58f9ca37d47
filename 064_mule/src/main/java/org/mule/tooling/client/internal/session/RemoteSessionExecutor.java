package org.mule.tooling.client.internal.session;

import java.util.function.Function;

import javax.validation.ValidationException;

import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.session.factory.RemoteDeclarationSessionDeployment;
import org.mule.tooling.client.internal.session.factory.RemoteDeclarationSessionProvider;

/**
 * Runs a call against the remote declaration session, deploying it on first use. A deployment that failed on
 * validation goes to the error handler; any other failure escapes as a {@link ToolingException}.
 */
public class RemoteSessionExecutor {

  private final RemoteDeclarationSessionProvider remoteDeclarationSessionProvider;

  public RemoteSessionExecutor(RemoteDeclarationSessionProvider remoteDeclarationSessionProvider) {
    this.remoteDeclarationSessionProvider = remoteDeclarationSessionProvider;
  }

  public <T> T withRemoteDeclarationSession(Function<String, T> onSuccess, Function<Exception, T> onError) {
    RemoteDeclarationSessionDeployment deployment = remoteDeclarationSessionProvider.getRemoteDeclarationSession();
    if (deployment.isSuccess()) {
      return onSuccess.apply(deployment.getId());
    }
    Exception exception = deployment.getException();
    if (exception instanceof ValidationException) {
      return onError.apply(exception);
    }
    if (exception instanceof ToolingException) {
      throw (ToolingException) exception;
    }
    throw new ToolingException("Error while creating the declaration session: " + exception.getMessage(), exception);
  }
}
