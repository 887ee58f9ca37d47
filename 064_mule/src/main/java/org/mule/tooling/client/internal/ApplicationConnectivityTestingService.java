/*
 * Runs a connectivity test for one component of a deployed application. The request's component id
 * and timeout are handed to the runtime tooling service through the remote application invoker,
 * and doTestConnection returns the runtime's validation result unchanged.
 */
package org.mule.tooling.client.internal;

import static java.util.Objects.requireNonNull;

import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Tests the connection of an application's component on the runtime the application is deployed to.
 */
public class ApplicationConnectivityTestingService extends AbstractConnectivityTestingService {

  private final RemoteApplicationInvoker remoteApplicationInvoker;

  public ApplicationConnectivityTestingService(RemoteApplicationInvoker remoteApplicationInvoker, Serializer serializer) {
    super(serializer);
    // The invoker is checked here, so a missing one fails at construction rather than on the first
    // test.
    requireNonNull(remoteApplicationInvoker, "remoteApplicationInvoker cannot be null");
    this.remoteApplicationInvoker = remoteApplicationInvoker;
  }

  @Override
  protected ConnectionValidationResult doTestConnection(ConnectivityTestingRequest connectivityTestingRequest) {
    // The invoker supplies the application id and the runtime tooling service. The lambda only
    // adds the component id and the timeout taken from the request.
    return remoteApplicationInvoker.evaluateWithRemoteApplication((applicationId, runtimeToolingService) -> runtimeToolingService
        .testConnectionApplication(applicationId, connectivityTestingRequest.getComponentId(),
                                   connectivityTestingRequest.getRequestTimeout()));
  }
}
