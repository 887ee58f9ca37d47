/*
 * Runs a caller's function against the remote application, passing it the application id and
 * runtime tooling service.
 */
package org.mule.tooling.client.internal.application;

import org.mule.tooling.agent.RuntimeToolingService;

public interface RemoteApplicationInvoker {

  <R> R evaluateWithRemoteApplication(ApplicationRemoteFunction<R> function);

  @FunctionalInterface
  public interface ApplicationRemoteFunction<R> {

    R apply(String applicationId, RuntimeToolingService runtimeToolingService);

  }
}
