/*
 * Answers readiness queries for applications deployed in a Mule runtime. isReady finds the
 * application through the DeploymentService given to setDeploymentService and requires it to be
 * STARTED. It then gathers ReadyStatus values, either from every HealthCheckValidator in the
 * application's registry or from a single per-API validator. checkStatus reduces those statuses to
 * the result: an empty Optional means ready, and every not-ready outcome is reported by throwing
 * an exception that carries a message. setDeploymentService must run before any isReady call,
 * because findApplication dereferences the field.
 */
package com.garletia.agent.services.healthcheck;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.exception.ApiHealthCheckNotReadyException;
import com.garletia.agent.exception.ApplicationNotStartedException;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.HealthCheckService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.healthcheck.HealthCheckValidator;
import org.mule.runtime.api.healthcheck.ReadyStatus;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.application.ApplicationStatus;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;

@Named("mule.agent.healthcheck.service")
@Singleton
public class AgentHealthCheckService extends ConfigurableAgentService implements HealthCheckService, DeploymentServiceAware {

  private static final Logger LOGGER = LogManager.getLogger(AgentHealthCheckService.class);
  public static final String APIS_HEALTHCHECK_NAME = "hdp-apis-healthcheck";
  public static final String HEALTHCHECK_KEY_MASK = "hdp-hc-%s-%s";
  private DeploymentService deploymentService;

  @Override
  public void setDeploymentService(DeploymentService deploymentService) {
    this.deploymentService = deploymentService;
  }

  @Override
  public void enable(boolean enabled) throws AgentEnableOperationException {
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    return Collections.emptyList();
  }

  @Override
  public void doStart() {
    LOGGER.info("Initializing HealthCheck service");
  }

  @Override
  public void doStop() {
    LOGGER.info("Stopping HealthCheck service");
  }

  @Override
  public Optional<String> isReady(String applicationName)
      throws NoSuchApplicationException, ApplicationNotStartedException, ApiHealthCheckNotReadyException {
     // A null apiId selects the application-wide check over all registered validators instead of a
     // single per-API validator.
     return isReady(applicationName, null);
  }

  @Override
  public Optional<String> isReady(String applicationName, Long apiId)
      throws NoSuchApplicationException, ApplicationNotStartedException, ApiHealthCheckNotReadyException {
    LOGGER.debug("Checking HealthCheck.isReady({}, {})", applicationName, apiId);
    Application application = findApplication(applicationName);
    validateApplicationMustBeStarted(application);
    if (apiId == null) {
      return checkDefaultApplicationHealthCheck(application);
    } else {
      return checkApiGatewayApplicationHealthCheck(application, applicationName, apiId);
    }
  }

  /**
   * Turns a missing deployment into NoSuchApplicationException, so the later steps never receive a
   * null application.
   */
  private Application findApplication(String applicationName) throws NoSuchApplicationException {
    Application application = deploymentService.findApplication(applicationName);
    if (application == null) {
      LOGGER.debug("Application not found: {}", applicationName);
      throw new NoSuchApplicationException();
    }
    return application;
  }

  private void validateApplicationMustBeStarted(Application application) throws ApplicationNotStartedException {
    // Any status other than STARTED fails here, before any validator is consulted, and the
    // exception message carries that status name.
    if (!ApplicationStatus.STARTED.equals(application.getStatus())) {
      LOGGER.debug(String.format("Application not started, current status: %s", application.getStatus().name()));
      String message = String.format("Not ready. Status: %s", application.getStatus().name());
      throw new ApplicationNotStartedException(message);
    }
  }

  private Optional<String> checkDefaultApplicationHealthCheck(Application application) throws ApiHealthCheckNotReadyException {
    Collection<HealthCheckValidator> healthCheckValidators = application.getRegistry().lookupAllByType(HealthCheckValidator.class);
    LOGGER.debug("HealthCheck validators found: {}", healthCheckValidators.size());
    // Null validators are dropped and ready() is called once on each remaining one. An application
    // with no validators yields an empty list, which checkStatus reports as not ready.
    ArrayList<ReadyStatus> readyStatusList = healthCheckValidators.stream().filter(Objects::nonNull)
        .map(HealthCheckValidator::ready).collect(Collectors.toCollection(ArrayList::new));
    return checkStatus(readyStatusList, application.getStatus().name());
  }

  private Optional<String> checkApiGatewayApplicationHealthCheck(Application application, String applicationName, Long apiId) throws ApiHealthCheckNotReadyException {
    // Per-API validators sit in one map registered under APIS_HEALTHCHECK_NAME and keyed by
    // HEALTHCHECK_KEY_MASK, so application orders with API 42 is looked up as hdp-hc-orders-42.
    Optional<Map<String, HealthCheckValidator>> hc = application.getRegistry().lookupByName(APIS_HEALTHCHECK_NAME);
    LOGGER.debug("HealthCheck validators found: {}", hc.isPresent());
    Optional<ReadyStatus> ready = hc.map(hcElement ->
        hcElement.get(String.format(HEALTHCHECK_KEY_MASK, applicationName, apiId))
    ).filter(Objects::nonNull).map(HealthCheckValidator::ready);

    // A missing map, a missing key and a null validator all end here as not ready.
    if (!ready.isPresent()) {
      throw new ApiHealthCheckNotReadyException(String.format("ReadyStatus not found. Status: %s", application.getStatus().name()));
    }

    ArrayList<ReadyStatus> readyStatusList = new ArrayList<>();
    readyStatusList.add(ready.get());
    return checkStatus(readyStatusList, application.getStatus().name());
  }

  /**
   * appName receives the application's status name and is used only in the fallback messages. The
   * method returns only an empty Optional, and every other outcome throws.
   */
  private Optional<String> checkStatus(ArrayList<ReadyStatus> readyStatusList, String appName) {
    if (readyStatusList.size() == 0) {
      String message = String.format("Not ready. Status: %s", appName);
      throw new ApiHealthCheckNotReadyException(message);
    }

    // Readiness requires every collected status to be ready; a single not-ready entry moves on to
    // building the error message.
    if (readyStatusList.stream().allMatch(rs -> rs.isReady())) {
      return Optional.empty();
    }

    // The first not-ready status that offers a description supplies the exception message. If none
    // does, the generic message with the status name is used instead, so the message is never
    // empty of context.
    Optional<ReadyStatus> readyStatus = readyStatusList.stream().filter(Objects::nonNull)
        .filter(rs -> !rs.isReady() && statusDescriptionFromReady(rs).isPresent())
        .findFirst();

    if (readyStatus.isPresent()) {
      throw new ApiHealthCheckNotReadyException(readyStatus.get().statusDescription().get());
    } else {
      String message = String.format("Not ready. Status: %s", appName);
      throw new ApiHealthCheckNotReadyException(message);
    }
  }

  /**
   * A null return from statusDescription() is mapped to empty, so the filter in checkStatus can
   * test isPresent without its own null check.
   */
  private Optional<String> statusDescriptionFromReady(ReadyStatus ready) {
    try {
      return ready.statusDescription() != null ? ready.statusDescription() : Optional.empty();
    } catch (NoSuchMethodError e) {
      // the runtime's health-check SPI may lack statusDescription(); treat it as absent
      return Optional.empty();
    }
  }
}
