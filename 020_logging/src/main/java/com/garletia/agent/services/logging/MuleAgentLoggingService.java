/*
 * Reads and changes log4j logger levels inside deployed Mule applications and domains by switching
 * to each artifact's class loader and editing the LoggerContext bound to it. The requested levels
 * are also kept in two dynamic arrays of name-keyed entries holding scope/level pairs, so they can
 * be applied again later. doStart registers two deployment listeners, removes every logger this
 * service added earlier (tracked per artifact in configuredScopes), then applies all domain
 * entries and then all application entries. After a successful deployment, the listeners apply the
 * matching entry again. setDeploymentService must run before doStart, because every lookup and
 * registration goes through deploymentService.
 */
package com.garletia.agent.services.logging;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.ConfigurationLevel;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.domain.logging.LogLevel;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.LoggingService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.util.ClassUtils;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.artifact.api.Artifact;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;

/**
 * Logging service that reads and changes the logging levels of deployed applications and domains, and reapplies the
 * configured levels when those artifacts are deployed.
 */
@Named("mule.agent.logging.service")
@Singleton
public class MuleAgentLoggingService extends ConfigurableAgentService implements LoggingService, DeploymentServiceAware {

  /**
   * Used only for this service's own warnings and debug messages, not for any artifact's logging.
   */
  private static final Logger LOGGER = LogManager.getLogger(MuleAgentLoggingService.class);

  /**
   * One entry per application name, each holding scope/level pairs; it starts as an empty array,
   * grows in setApplicationLoggingLevel and is read by the application listener on each
   * deployment.
   */
  @Configurable(type = Type.DYNAMIC, value = "[]", level = ConfigurationLevel.APPLICATION)
  private ArtifactLoggingConfiguration[] applicationLogLevels;

  /**
   * Domain counterpart of applicationLogLevels, grown by setDomainLoggingLevel and read by the
   * domain listener.
   */
  @Configurable(type = Type.DYNAMIC, value = "[]")
  private ArtifactLoggingConfiguration[] domainLogLevels;

  /**
   * Every scope this service has written into an artifact's log4j configuration, keyed by
   * artifact. Setting the same scope twice records it twice. doStart reads this map to undo
   * earlier changes.
   */
  private Map<Artifact, List<String>> configuredScopes = new HashMap<>();

  /**
   * Package-visible and filled by setDeploymentService; every method here dereferences it without
   * a null check.
   */
  DeploymentService deploymentService;
  /**
   * Kept in fields so that doStop removes the same instances that doStart registered.
   */
  private DeploymentListener applicationDeploymentListener;
  private DeploymentListener domainDeploymentListener;

  @Override
  protected void doStart() throws MuleException {
    applicationDeploymentListener = new LogApplicationDeploymentListener();
    domainDeploymentListener = new LogDomainDeploymentListener();

    // Listeners are registered before the stored levels are applied.
    this.deploymentService.addDeploymentListener(applicationDeploymentListener);
    this.deploymentService.addDomainDeploymentListener(domainDeploymentListener);

    // Removes each logger added by an earlier start or set call, so a scope no longer present in
    // the configuration loses its old level instead of keeping it.
    for (Map.Entry<Artifact, List<String>> artifactConfiguration : configuredScopes.entrySet()) {
      for (String configuredScope : artifactConfiguration.getValue()) {
        clearArtifactLoggingLevel(artifactConfiguration.getKey(), configuredScope);
      }
    }
    configuredScopes.clear();

    // A null array becomes an empty one, because the listeners and artifactIsTracked pass these
    // arrays to Arrays.asList.
    domainLogLevels = (domainLogLevels == null) ? new ArtifactLoggingConfiguration[0] : domainLogLevels;
    // Domain entries are applied first, then application entries.
    for (ArtifactLoggingConfiguration artifactLoggingConfiguration : Arrays.asList(domainLogLevels)) {
      setAllArtifactsLoggingLevelByDomain(artifactLoggingConfiguration);
    }

    applicationLogLevels = (applicationLogLevels == null) ? new ArtifactLoggingConfiguration[0] : applicationLogLevels;
    for (ArtifactLoggingConfiguration artifactLoggingConfiguration : Arrays.asList(applicationLogLevels)) {
      setAllArtifactsLoggingLevelByApplication(artifactLoggingConfiguration);
    }

  }

  @Override
  protected void doStop() throws MuleException {
    this.deploymentService.removeDeploymentListener(applicationDeploymentListener);
    this.deploymentService.removeDomainDeploymentListener(domainDeploymentListener);
  }

  @Override
  public LogLevel getDomainLoggingLevel(String domainName, String scope) throws IllegalArgumentException, NoSuchElementException {
    if (domainName == null) {
      throw new IllegalArgumentException("Request needs to specify a valid domain name");
    }
    // findDomain may return null; getArtifactLoggingLevel turns that into NoSuchElementException.
    return getArtifactLoggingLevel(this.deploymentService.findDomain(domainName), scope);
  }

  @Override
  public void setDomainLoggingLevel(String domainName, String scope, LogLevel logLevel)
      throws IllegalArgumentException, NoSuchElementException {
    if (domainName == null) {
      throw new IllegalArgumentException("Request needs to specify a valid domain name");
    }
    if (logLevel == null) {
      throw new IllegalArgumentException("Request needs to specify a valid logging level");
    }
    // The level is applied to the running artifact first, so an unknown name throws before
    // anything is recorded in domainLogLevels.
    setArtifactLoggingLevel(this.deploymentService.findDomain(domainName), scope, logLevel);

    // Example: with an empty array, setDomainLoggingLevel("d1", "org.foo", DEBUG) appends an entry
    // named "d1", and setScopeLevel then gives it the pair (org.foo, DEBUG).
    if (!artifactIsTracked(domainLogLevels, domainName)) {
      domainLogLevels = ArrayUtils.add(domainLogLevels, new ArtifactLoggingConfiguration(domainName));
    }

    setScopeLevel(domainLogLevels, domainName, scope, logLevel);
  }

  @Override
  public LogLevel getApplicationLoggingLevel(String applicationName, String scope)
      throws IllegalArgumentException, NoSuchElementException {
    if (applicationName == null) {
      throw new IllegalArgumentException("Request needs to specify a valid application name");
    }
    return getArtifactLoggingLevel(this.deploymentService.findApplication(applicationName), scope);
  }

  @Override
  public void setApplicationLoggingLevel(String applicationName, String scope, LogLevel logLevel)
      throws IllegalArgumentException, NoSuchElementException {
    if (applicationName == null) {
      throw new IllegalArgumentException("Request needs to specify a valid application name");
    }
    if (logLevel == null) {
      throw new IllegalArgumentException("Request needs to specify a valid logging level");
    }
    // The application lookup can return null, which surfaces as NoSuchElementException before the
    // configuration is recorded.
    setArtifactLoggingLevel(this.deploymentService.findApplication(applicationName), scope, logLevel);

    if (!artifactIsTracked(applicationLogLevels, applicationName)) {
      applicationLogLevels = ArrayUtils.add(applicationLogLevels, new ArtifactLoggingConfiguration(applicationName));
    }

    setScopeLevel(applicationLogLevels, applicationName, scope, logLevel);
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    // The service has no internal handlers, so this returns a new empty list on each call.
    return new LinkedList<>();
  }

  @Override
  public void setDeploymentService(DeploymentService deploymentService) {
    this.deploymentService = deploymentService;
  }


  /**
   * Linear search by exact name; callers have already rejected a null name.
   */
  private boolean artifactIsTracked(ArtifactLoggingConfiguration[] artifactLoggingConfigurations, String artifactName) {
    for (ArtifactLoggingConfiguration artifactLoggingConfiguration : Arrays.asList(artifactLoggingConfigurations)) {
      if (artifactName.equals(artifactLoggingConfiguration.getArtifactName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds the pair through addScopeLoggingConfiguration to every entry whose name matches.
   */
  private void setScopeLevel(ArtifactLoggingConfiguration[] artifactLoggingConfigurations, String artifactName, String scope,
                             LogLevel logLevel) {
    for (ArtifactLoggingConfiguration artifactLoggingConfiguration : Arrays.asList(artifactLoggingConfigurations)) {
      if (artifactName.equals(artifactLoggingConfiguration.getArtifactName())) {
        artifactLoggingConfiguration.addScopeLoggingConfiguration(new ScopeLoggingConfiguration(scope, logLevel));
      }
    }
  }

  /**
   * The scope is validated before the artifact, so a null scope gives IllegalArgumentException
   * even when the artifact is missing.
   */
  private LogLevel getArtifactLoggingLevel(Artifact artifact, String scope) {
    if (scope == null) {
      throw new IllegalArgumentException("Request needs to specify a valid logging scope");
    }

    if (artifact == null) {
      throw new NoSuchElementException("Could not find artifact to get log level from");
    }

    // Each artifact has its own class loader, and LogManager.getContext(loader, false) returns the
    // logger context bound to that loader rather than the agent's own context.
    final ClassLoader appClassLoader = artifact.getArtifactClassLoader().getClassLoader();

    // withContextClassLoader runs the lambda with the thread context class loader switched to the
    // artifact's loader and returns the lambda's result.
    return ClassUtils.withContextClassLoader(appClassLoader, () -> {
      LoggerContext loggerContext = (LoggerContext) LogManager.getContext(appClassLoader, false);
      ExtendedLogger logger = loggerContext.getLogger(scope);
      // The log4j level name is mapped to LogLevel by name, for example "DEBUG" to LogLevel.DEBUG.
      // A scope with no config of its own reports the level of its nearest configured ancestor.
      return LogLevel.valueOf(logger.getLevel().name());
    });
  }

  private void setArtifactLoggingLevel(Artifact artifact, String scope, LogLevel logLevel) {
    if (scope == null) {
      throw new IllegalArgumentException("Invalid logging scope detected in the configuration. Scope cannot be null.");
    }
    if (logLevel == null) {
      throw new IllegalArgumentException(
                                         "Invalid logging level for scope " + scope + "detected in the configuration. Level cannot be null.");
    }

    if (artifact == null) {
      throw new NoSuchElementException("Could not find artifact to change log level to");
    }

    final ClassLoader appClassLoader = artifact.getArtifactClassLoader().getClassLoader();

    ClassUtils.withContextClassLoader(appClassLoader, () -> {
      LoggerContext loggerContext = (LoggerContext) LogManager.getContext(appClassLoader, false);
      Configuration configuration = loggerContext.getConfiguration();
      // Removing the logger before adding it replaces any existing config for the scope. The
      // additive flag true keeps events flowing to the parent loggers' appenders.
      configuration.removeLogger(scope);
      configuration.addLogger(scope, new LoggerConfig(scope, Level.getLevel(logLevel.name()), true));
      // Records the scope so that the next doStart can remove it.
      List<String> configuredArtifactScopes =
          configuredScopes.containsKey(artifact) ? configuredScopes.get(artifact) : new LinkedList<>();
      configuredArtifactScopes.add(scope);
      configuredScopes.put(artifact, configuredArtifactScopes);
      // Pushes the changed configuration to loggers that already exist; otherwise they would keep
      // their old level.
      loggerContext.updateLoggers(configuration);
    });
  }

  private void clearArtifactLoggingLevel(Artifact artifact, String scope) {
    if (scope == null) {
      throw new IllegalArgumentException("Request needs to specify a valid logging scope");
    }

    if (artifact == null) {
      throw new NoSuchElementException("Could not find artifact to change log level to");
    }

    // An artifact without a class loader is skipped, and only a debug message is logged.
    if (artifact.getArtifactClassLoader() == null) {
      LOGGER.debug("Unable to clean logging configuration for application {}", artifact.getArtifactName());
      return;
    }

    final ClassLoader artifactClassLoader = artifact.getArtifactClassLoader().getClassLoader();
    ClassUtils.withContextClassLoader(artifactClassLoader, () -> {
      LoggerContext loggerContext = (LoggerContext) LogManager.getContext(artifactClassLoader, false);
      Configuration configuration = loggerContext.getConfiguration();
      // Only the logger config is removed, so the scope falls back to its parent's level after
      // updateLoggers.
      configuration.removeLogger(scope);
      loggerContext.updateLoggers(configuration);
    });
  }

  /**
   * Looks up the application again for every pair. A missing application or class loader logs a
   * warning and returns, so the remaining pairs are not applied. An entry with no pairs does no
   * lookup at all.
   */
  private void setAllArtifactsLoggingLevelByApplication(ArtifactLoggingConfiguration artifactLoggingConfiguration) {
    for (ScopeLoggingConfiguration scopeLoggingConfiguration : Arrays
        .asList(artifactLoggingConfiguration.getScopeLoggingConfigurations())) {
      Application application = this.deploymentService.findApplication(artifactLoggingConfiguration.getArtifactName());
      if (application == null) {
        LOGGER.warn("Unable to set artifact logging level, application {} was not found",
                    artifactLoggingConfiguration.getArtifactName());
        return;
      }
      if (application.getArtifactClassLoader() == null) {
        LOGGER.warn("Unable to set logging level for application {}, class loader not found", application.getArtifactName());
        return;
      }
      setArtifactLoggingLevel(application, scopeLoggingConfiguration.getScope(), scopeLoggingConfiguration.getLogLevel());
    }
  }

  /**
   * Unlike the application variant, a missing domain logs a warning for each pair and the loop
   * continues.
   */
  private void setAllArtifactsLoggingLevelByDomain(ArtifactLoggingConfiguration artifactLoggingConfiguration) {
    for (ScopeLoggingConfiguration scopeLoggingConfiguration : Arrays
        .asList(artifactLoggingConfiguration.getScopeLoggingConfigurations())) {
      Domain domain =
          this.deploymentService.findDomain(artifactLoggingConfiguration.getArtifactName());
      if (domain != null) {
        setArtifactLoggingLevel(domain, scopeLoggingConfiguration.getScope(), scopeLoggingConfiguration.getLogLevel());
      } else {
        LOGGER.warn("Unable to set artifact logging level, Domain {} was not found.",
                    artifactLoggingConfiguration.getArtifactName());
      }

    }
  }

  /**
   * Runs after an application deploys successfully and applies that application's stored pairs
   * again.
   */
  private class LogApplicationDeploymentListener implements DeploymentListener {

    @Override
    public void onDeploymentSuccess(String artifactName) {
      ArtifactLoggingConfiguration desiredArtifactLoggingConfiguration = null;
      // The loop does not stop at a match, so if several entries share the name, the last one
      // wins.
      for (ArtifactLoggingConfiguration artifactLoggingConfiguration : Arrays.asList(applicationLogLevels)) {
        if (artifactName.equals(artifactLoggingConfiguration.getArtifactName())) {
          desiredArtifactLoggingConfiguration = artifactLoggingConfiguration;
        }
      }
      if (desiredArtifactLoggingConfiguration != null) {
        setAllArtifactsLoggingLevelByApplication(desiredArtifactLoggingConfiguration);
      }
    }
  }

  /**
   * Runs after a domain deploys successfully and applies that domain's stored pairs again.
   */
  private class LogDomainDeploymentListener implements DeploymentListener {

    @Override
    public void onDeploymentSuccess(String artifactName) {
      ArtifactLoggingConfiguration desiredArtifactLoggingConfiguration = null;
      // As in the application listener, the last entry with a matching name is used.
      for (ArtifactLoggingConfiguration artifactLoggingConfiguration : Arrays.asList(domainLogLevels)) {
        if (artifactName.equals(artifactLoggingConfiguration.getArtifactName())) {
          desiredArtifactLoggingConfiguration = artifactLoggingConfiguration;
        }
      }
      if (desiredArtifactLoggingConfiguration != null) {
        setAllArtifactsLoggingLevelByDomain(desiredArtifactLoggingConfiguration);
      }
    }
  }
}
