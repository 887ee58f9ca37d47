/*
 * Runs a caller's function against the remote domain, passing it the domain id and runtime tooling
 * service.
 */
package org.mule.tooling.client.internal.application;

import org.mule.tooling.agent.RuntimeToolingService;

public interface RemoteDomainInvoker {

  <R> R evaluateWithRemoteDomain(DomainRemoteFunction<R> function);

  @FunctionalInterface
  public interface DomainRemoteFunction<R> {

    R apply(String domainId, RuntimeToolingService runtimeToolingService);

  }
}
