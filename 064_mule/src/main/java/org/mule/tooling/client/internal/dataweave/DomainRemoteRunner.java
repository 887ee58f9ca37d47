/*
 * Sends a DataWeave preview to the runtime that hosts a domain: the base class builds the agent
 * request, and run hands it, with the domain id the invoker supplies, to that runtime tooling
 * service's domain evaluation.
 */
package org.mule.tooling.client.internal.dataweave;

import static java.util.Objects.requireNonNull;

import org.mule.tooling.client.internal.application.RemoteDomainInvoker;

import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

/**
 * Runs previews on the runtime the domain is deployed to.
 */
public class DomainRemoteRunner extends RemoteRunner {

  private final RemoteDomainInvoker remoteDomainInvoker;

  public DomainRemoteRunner(RemoteDomainInvoker remoteDomainInvoker) {
    // Fails at construction with a NullPointerException rather than at the first preview.
    requireNonNull(remoteDomainInvoker, "remoteDomainInvoker cannot be null");
    this.remoteDomainInvoker = remoteDomainInvoker;
  }

  @Override
  protected PreviewResponse run(PreviewRequest request) {
    return remoteDomainInvoker.evaluateWithRemoteDomain((domainId, runtimeToolingService) -> runtimeToolingService
        .runDataWeaveDomain(domainId, request));
  }
}
