/*
 * Runs a connectivity test against one named global component, in one of two ways. It either
 * builds a fresh runtime connectivity testing service from bundle dependencies and an artifact
 * declaration, or asks an already deployed application or domain for its own testing service. The
 * builder path needs the runtime tooling service delivered through setToolingService before it is
 * called. Start and stop do nothing, and the service registers no internal message handlers.
 */
package com.garletia.agent.services.tooling;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garletia.agent.domain.tooling.BundleDescriptor;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.ConnectivityTestingService;
import com.garletia.agent.services.ToolingService;

import java.util.List;

import javax.inject.Named;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.app.declaration.api.ArtifactDeclaration;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.tooling.api.ToolingServiceAware;
import org.mule.runtime.module.tooling.api.connectivity.ConnectivityTestingServiceBuilder;

@Named("mule.agent.tooling.connectivity.testing.service")
@Singleton
public class MuleAgentConnectivityTestingService extends ConfigurableAgentService
    implements ConnectivityTestingService, ToolingServiceAware {

  private static final Logger LOGGER =
      LogManager.getLogger(MuleAgentConnectivityTestingService.class);

  /**
   * Agent-level tooling service, injected or replaced through setMuleAgentToolingService; it is
   * separate from the runtime service in muleToolingService.
   */
  @Inject private ToolingService toolingService;

  /**
   * Runtime tooling service handed over through the ToolingServiceAware callback; only the
   * dependency-based testConnection reads it.
   */
  private org.mule.runtime.module.tooling.api.ToolingService muleToolingService;

  @Override
  public ConnectionValidationResult testConnection(
      List<BundleDescriptor> dependencies,
      ArtifactDeclaration artifactDeclaration,
      String globalName) {
    // A new builder on each call keeps one call's dependencies and declaration out of the next
    // call.
    ConnectivityTestingServiceBuilder builder =
        muleToolingService.newConnectivityTestingServiceBuilder();
    // Passes the five coordinates of each descriptor in order; an empty list adds no dependencies.
    dependencies.forEach(
        bundle ->
            builder.addDependency(
                bundle.getGroupId(),
                bundle.getArtifactId(),
                bundle.getVersion(),
                bundle.getClassifier(),
                bundle.getType()));
    builder.setArtifactDeclaration(artifactDeclaration);
    org.mule.runtime.api.connectivity.ConnectivityTestingService service = builder.build();
    // The location carries only the global name, so the test targets the element with that name in
    // the built artifact.
    return service.testConnection(Location.builder().globalName(globalName).build());
  }

  /**
   * Uses the application's own testing service, so no dependencies or declaration are involved.
   */
  public ConnectionValidationResult testConnection(Application application, String globalName) {
    // The guard skips building the message string when debug logging is off.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(
          "Doing test connection over globalName: "
              + globalName
              + " for application: "
              + application.getArtifactName());
    }
    return application
        .getConnectivityTestingService()
        .testConnection(Location.builder().globalName(globalName).build());
  }

  public ConnectionValidationResult testConnection(Domain domain, String globalName) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(
          "Doing test connection over globalName: "
              + globalName
              + " for domain: "
              + domain.getArtifactName());
    }
    return domain
        .getConnectivityTestingService()
        .testConnection(Location.builder().globalName(globalName).build());
  }

  @Override
  protected void doStart() throws MuleException {

  }

  @Override
  protected void doStop() throws MuleException {

  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    return ImmutableList.of();
  }

  public void setMuleAgentToolingService(ToolingService toolingService) {
    this.toolingService = toolingService;
  }

  @Override
  public void setToolingService(org.mule.runtime.module.tooling.api.ToolingService toolingService) {
    this.muleToolingService = toolingService;
  }
}
