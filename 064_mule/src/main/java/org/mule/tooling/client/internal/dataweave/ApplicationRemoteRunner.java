/*
 * Sends a DataWeave preview request to the runtime where the application is deployed and returns
 * the runtime's response.
 */
package org.mule.tooling.client.internal.dataweave;

import static java.util.Objects.requireNonNull;

import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;

import com.garletia.agent.domain.tooling.dataweave.model.PreviewRequest;
import com.garletia.agent.domain.tooling.dataweave.model.PreviewResponse;

/**
 * Runs previews on the runtime the application is deployed to.
 */
public class ApplicationRemoteRunner extends RemoteRunner {

  private final RemoteApplicationInvoker remoteApplicationInvoker;

  public ApplicationRemoteRunner(RemoteApplicationInvoker remoteApplicationInvoker) {
    requireNonNull(remoteApplicationInvoker, "remoteApplicationInvoker cannot be null");
    this.remoteApplicationInvoker = remoteApplicationInvoker;
  }

  @Override
  protected PreviewResponse run(PreviewRequest request) {
    // The invoker supplies the application's remote id and the runtime service, and the request is
    // passed on as it is with that id.
    return remoteApplicationInvoker.evaluateWithRemoteApplication((applicationId, runtimeToolingService) -> runtimeToolingService
        .runDataWeaveApplication(applicationId, request));
  }
}
