// Stand-in for outside code: the runtime host (only what its plug-ins call).
package org.mule.runtime.standin;

import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.artifact.api.Artifact;
import org.mule.runtime.module.troubleshooting.api.ArgumentDefinition;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationDefinition;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationException;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingService;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The host's troubleshooting operations, handed to the plug-ins that inject a
 * {@link TroubleshootingService}. The stand-in has one of its own, "deployment": the status of the
 * application or domain named by the required argument "artifact" (a domain with its applications).
 */
public class StandInTroubleshootingService implements TroubleshootingService {

  static final String DEPLOYMENT = "deployment";
  static final String ARTIFACT = "artifact";

  private final StandInDeploymentService deploymentService;

  public StandInTroubleshootingService(StandInDeploymentService deploymentService) {
    this.deploymentService = deploymentService;
  }

  @Override
  public List<TroubleshootingOperationDefinition> getAvailableOperations() {
    return Collections.singletonList(new Definition());
  }

  @Override
  public Object executeOperation(String name, Map<String, String> arguments) throws TroubleshootingOperationException {
    if (!DEPLOYMENT.equals(name)) {
      throw new TroubleshootingOperationException("No troubleshooting operation named " + name);
    }
    String artifact = arguments.get(ARTIFACT);
    if (artifact == null) {
      throw new TroubleshootingOperationException("Operation " + name + " needs the argument " + ARTIFACT);
    }
    Application application = deploymentService.findApplication(artifact);
    if (application != null) {
      return status(application);
    }
    Domain domain = deploymentService.findDomain(artifact);
    if (domain == null) {
      throw new TroubleshootingOperationException("No application or domain named " + artifact);
    }
    return status(domain) + deploymentService.findDomainApplications(artifact).stream()
        .map(app -> "\n  " + status(app)).collect(Collectors.joining());
  }

  @Override
  public Object executeAllOperations(Map<String, String> arguments) throws TroubleshootingOperationException {
    Map<String, Object> results = new LinkedHashMap<>();
    for (TroubleshootingOperationDefinition operation : getAvailableOperations()) {
      results.put(operation.getName(), executeOperation(operation.getName(), arguments));
    }
    return results;
  }

  private static String status(Artifact artifact) {
    return artifact.getArtifactName() + ": " + ((StandInArtifact) artifact).getStatus();
  }

  private static final class Definition implements TroubleshootingOperationDefinition {

    private static final long serialVersionUID = 1L;

    @Override
    public String getName() {
      return DEPLOYMENT;
    }

    @Override
    public String getDescription() {
      return "Status of a deployed application or domain";
    }

    @Override
    public List<ArgumentDefinition> getArgumentDefinitions() {
      return Collections.singletonList(new Argument());
    }
  }

  private static final class Argument implements ArgumentDefinition {

    private static final long serialVersionUID = 1L;

    @Override
    public String getName() {
      return ARTIFACT;
    }

    @Override
    public String getDescription() {
      return "Name of the application or domain";
    }

    @Override
    public boolean isRequired() {
      return true;
    }
  }
}
