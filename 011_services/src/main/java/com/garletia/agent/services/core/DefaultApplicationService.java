/*
 * Translates the runtime's DeploymentService view of an application into the agent's Application
 * and DeploymentStatus types. Both lookups find the application by name through findApplication
 * and answer null when the runtime knows no such application. The status is converted on every
 * call, so nothing is cached between calls.
 */
package com.garletia.agent.services.core;

import com.garletia.agent.domain.deployment.Application;
import com.garletia.agent.domain.deployment.DeploymentStatus;
import com.garletia.agent.services.ApplicationService;

import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.mule.runtime.deployment.model.api.application.ApplicationStatus;
import org.mule.runtime.module.deployment.api.DeploymentService;

/**
 * Reports the runtime's applications; the asset id comes from an application's deployment property
 * {@value #ASSET_ID_PROPERTY}.
 */
@Singleton
public class DefaultApplicationService implements ApplicationService {

  public static final String ASSET_ID_PROPERTY = "assetId";

  @Inject
  private DeploymentService deploymentService;

  @Override
  public Application getApplication(String applicationName) {
    org.mule.runtime.deployment.model.api.application.Application application =
        deploymentService.findApplication(applicationName);
    if (application == null) {
      return null;
    }
    // The agent's Application carries only the name and the translated status.
    return new Application(applicationName, toDeploymentStatus(application.getStatus()));
  }

  @Override
  public String getAssetId(String applicationName) {
    org.mule.runtime.deployment.model.api.application.Application application =
        deploymentService.findApplication(applicationName);
    // A missing descriptor yields null here rather than an exception.
    if (application == null || application.getDescriptor() == null) {
      return null;
    }
    // getDeploymentProperties is an Optional, so an application deployed without properties, or
    // without the assetId key, also yields null.
    return application.getDescriptor().getDeploymentProperties()
        .map((Properties properties) -> properties.getProperty(ASSET_ID_PROPERTY)).orElse(null);
  }

  /**
   * CREATED and INITIALISED both count as still deploying, and DESTROYED counts as undeployed.
   * Every other status falls to STOPPED. A null status throws NullPointerException at the switch.
   */
  private static DeploymentStatus toDeploymentStatus(ApplicationStatus status) {
    switch (status) {
      case STARTED:
        return DeploymentStatus.STARTED;
      case DEPLOYMENT_FAILED:
        return DeploymentStatus.DEPLOYMENT_FAILED;
      case CREATED:
      case INITIALISED:
        return DeploymentStatus.DEPLOYMENT_STARTED;
      case DESTROYED:
        return DeploymentStatus.UNDEPLOYED;
      default:
        return DeploymentStatus.STOPPED;
    }
  }
}
