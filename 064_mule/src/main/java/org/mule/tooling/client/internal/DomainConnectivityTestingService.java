/*
 * Tests a domain component's connection by giving the remote domain invoker a call that passes the
 * deployed domain's id, the request's component id and its timeout to the runtime tooling service.
 * The base class keeps the serializer.
 */
package org.mule.tooling.client.internal;

import static java.util.Objects.requireNonNull;

import org.mule.tooling.client.api.connectivity.ConnectionValidationResult;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingRequest;
import org.mule.tooling.client.internal.application.RemoteDomainInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Tests the connection of a domain's component on the runtime the domain is deployed to.
 */
public class DomainConnectivityTestingService extends AbstractConnectivityTestingService {

  private final RemoteDomainInvoker remoteDomainInvoker;

  public DomainConnectivityTestingService(RemoteDomainInvoker remoteDomainInvoker, Serializer serializer) {
    super(serializer);
    // A null invoker fails here, at construction, rather than at the first test.
    requireNonNull(remoteDomainInvoker, "remoteDomainInvoker cannot be null");
    this.remoteDomainInvoker = remoteDomainInvoker;
  }

  @Override
  protected ConnectionValidationResult doTestConnection(ConnectivityTestingRequest connectivityTestingRequest) {
    return remoteDomainInvoker.evaluateWithRemoteDomain((domainId, runtimeToolingService) -> runtimeToolingService
        .testConnectionDomain(domainId, connectivityTestingRequest.getComponentId(),
                              connectivityTestingRequest.getRequestTimeout()));
  }
}
