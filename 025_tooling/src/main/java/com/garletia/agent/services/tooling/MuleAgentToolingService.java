/*
 * Deploys tooling applications and domains, from a folder or from jar bytes, through the runtime
 * tooling service. Each one is kept in a Guava cache keyed by artifact id and is disposed when it
 * is invalidated or has been idle longer than a configurable time. doStart must run before any
 * deploy, lookup or dispose call: it builds both caches and a one-task scheduler that calls
 * cleanUp periodically, so expirations happen even without cache traffic. Deploy requests go
 * through ArtifactDeployer implementations. With a caller-given id, an artifact already cached
 * under that id is reused; without one, the runtime's artifact name becomes the key. Application
 * deployments may name a domain, which must already be cached, and looking up an application also
 * touches its domain.
 */
package com.garletia.agent.services.tooling;

import static java.lang.String.format;
import static java.util.Optional.ofNullable;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;
import static org.mule.runtime.api.scheduler.SchedulerConfig.config;

import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;
import com.google.common.cache.RemovalListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.inject.Singleton;
import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.RuntimeVersionService;
import com.garletia.agent.services.ToolingService;
import com.garletia.agent.services.injector.SchedulerServiceAware;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.deployment.model.api.DeployableArtifact;
import org.mule.runtime.deployment.model.api.DeploymentException;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.deployment.model.api.domain.Domain;
import org.mule.runtime.module.tooling.api.ToolingServiceAware;

@Named("mule.agent.tooling.service")
@Singleton
public class MuleAgentToolingService extends ConfigurableAgentService
    implements ToolingService, ToolingServiceAware, SchedulerServiceAware {

  /**
   * Idle time, in the configured unit, after which cached artifacts expire.
   */
  public static final int DEFAULT_EXPIRE_MINUTES = 10;
  private static final Logger LOGGER = LogManager.getLogger(MuleAgentToolingService.class);

  /**
   * Deployment property that carries the caller's artifact id to the runtime;
   * getDeployedApplication reads it back from a domain descriptor to find that domain's cache key.
   */
  static final String TOOLING_TRACKING_ID = "_toolingTrackingId";
  private org.mule.runtime.module.tooling.api.ToolingService toolingService;
  private Cache<String, Domain> deployedDomains;
  private Cache<String, Application> deployedApplications;
  /**
   * Empty unless setTicker is called; when present, both caches use this time source and record
   * statistics.
   */
  private Optional<Ticker> ticker = Optional.empty();
  private SchedulerService schedulerService;
  private Scheduler scheduler;
  /**
   * Shared by both caches and read only in doStart, so changes take effect on the next start.
   */
  @Configurable(value = DEFAULT_EXPIRE_MINUTES + "", type = Type.DYNAMIC)
  private int expireAfterAccessApplicationsThreshold = DEFAULT_EXPIRE_MINUTES;

  /**
   * Parsed in doStart, where only SECONDS or MINUTES pass.
   */
  @Configurable(value = "MINUTES", type = Type.DYNAMIC)
  private String expireAfterAccessApplicationsTimeUnit = MINUTES.name();

  @Inject private RuntimeVersionService runtimeVersionService;

  @Override
  protected void doStart() throws MuleException {
    TimeUnit timeUnit;
    try {
      // valueOf is case-sensitive, so a value such as "minutes" fails here, while "HOURS" parses
      // and is rejected by the next check.
      timeUnit = TimeUnit.valueOf(expireAfterAccessApplicationsTimeUnit);
    } catch (IllegalArgumentException e) {
      throw new MuleRuntimeException(
          createStaticMessage(
              "Cache expireAfterAccess time unit is invalid, only supported SECONDS or MINUTES"));
    }
    if (!timeUnit.equals(SECONDS) && !timeUnit.equals(MINUTES)) {
      throw new MuleRuntimeException(
          createStaticMessage(
              format(
                  "Cache expireAfterAccess should be defined in SECONDS or MINUTES only, %s is not supported",
                  timeUnit)));
    }

    // Reads and writes reset an entry's idle timer; when the timer runs out, the removal listener
    // disposes the artifact.
    CacheBuilder<String, Application> applicationCacheBuilder =
        CacheBuilder.newBuilder()
            .removalListener(applicationRemovalListener())
            .expireAfterAccess(expireAfterAccessApplicationsThreshold, timeUnit);
    // A ticker is set only through setTicker, which lets time be controlled from outside.
    ticker.ifPresent(
        ticker -> {
          applicationCacheBuilder.ticker(ticker);
          applicationCacheBuilder.recordStats();
        });
    deployedApplications = applicationCacheBuilder.build();

    CacheBuilder<String, Domain> domainCacheBuilder =
        CacheBuilder.newBuilder()
            .removalListener(domainRemovalListener())
            .expireAfterAccess(expireAfterAccessApplicationsThreshold, timeUnit);
    ticker.ifPresent(
        ticker -> {
          domainCacheBuilder.ticker(ticker);
          domainCacheBuilder.recordStats();
        });
    deployedDomains = domainCacheBuilder.build();

    // Runs at most one cleanup task at a time and allows 100 ms for it to finish on shutdown.
    scheduler =
        schedulerService.customScheduler(
            config()
                .withName(ToolingService.class.getSimpleName() + "ArtifactExpiration")
                .withPrefix("MuleAgent")
                .withShutdownTimeout(100, MILLISECONDS)
                .withMaxConcurrentTasks(1));
    // The period is half the threshold, using integer division: 10 gives 5, 3 gives 1, and
    // thresholds of 1 or less stay at 1, so the period is never zero.
    long period = 1;
    if (expireAfterAccessApplicationsThreshold > 1) {
      period = expireAfterAccessApplicationsThreshold / 2;
    }
    // cleanUp runs pending expirations, which fires the removal listeners on the scheduler thread,
    // not on a caller's thread.
    scheduler.scheduleWithFixedDelay(
        () -> {
          deployedApplications.cleanUp();
          deployedDomains.cleanUp();
        },
        period,
        period,
        timeUnit);
  }

  /**
   * Guava calls this for explicit invalidation, expiry and replacement by put, so every artifact
   * that leaves the cache is disposed.
   */
  private RemovalListener<String, Application> applicationRemovalListener() {
    return (notification) -> {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info(
            "Disposing application '"
                + notification.getValue().getArtifactName()
                + "' for artifactId: "
                + notification.getKey());
      }
      // Runs after the entry has already left the cache, so a failed dispose does not keep it
      // cached.
      disposeDeployableArtifactQuietly(notification.getKey(), notification.getValue());
    };
  }

  private RemovalListener<String, Domain> domainRemovalListener() {
    return (notification) -> {
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info(
            "Disposing domain '"
                + notification.getValue().getArtifactName()
                + "' for artifactId: "
                + notification.getKey());
      }
      disposeDeployableArtifactQuietly(notification.getKey(), notification.getValue());
    };
  }

  /**
   * Disposal errors are logged and not rethrown, so one failing artifact does not stop the removal
   * of others during invalidateAll or cleanUp.
   */
  private void disposeDeployableArtifactQuietly(
      String artifactId, DeployableArtifact deployableArtifact) {
    try {
      deployableArtifact.dispose();
    } catch (Exception e) {
      LOGGER.warn("Error while disposing artifactId: " + artifactId);
    }
  }

  @Override
  protected void doStop() throws MuleException {
    // The null checks let stop run even if start failed before building the caches; invalidateAll
    // disposes every cached artifact through the listeners before the scheduler stops.
    if (deployedApplications != null) {
      deployedApplications.invalidateAll();
    }
    if (deployedDomains != null) {
      deployedDomains.invalidateAll();
    }
    if (scheduler != null) {
      scheduler.stop();
    }
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    return ImmutableList.of();
  }

  @Override
  public void setToolingService(org.mule.runtime.module.tooling.api.ToolingService toolingService) {
    this.toolingService = toolingService;
  }

  @Override
  public void deployToolingApplication(
      String artifactId,
      File appFolder,
      String domainName,
      Optional<Map<String, String>> deploymentProperties) {
    // Fails before any domain lookup or deployment when the folder is missing.
    if (!appFolder.exists()) {
      throw new IllegalArgumentException("Application folder location doesn't exist");
    }

    // A non-null domain name must be a cached domain id, or getDeployedDomain throws
    // NoSuchApplicationException; the runtime artifact name of that domain is passed on, and null
    // means no domain.
    String domainId = domainName != null ? getDeployedDomain(domainName).getArtifactName() : domainName;
    deployToolingArtifact(
        new ApplicationArtifactDeployer(artifactId, appFolder, domainId, deploymentProperties));
  }

  @Override
  public String deployToolingApplication(
      File appFolder, String domainName, Optional<Map<String, String>> deploymentProperties) {
    if (!appFolder.exists()) {
      throw new IllegalArgumentException("Application folder location doesn't exist");
    }
    // Same as the overload with an id, but the key and the returned id come from the deployed
    // application's artifact name.
    String domainId = domainName != null ? getDeployedDomain(domainName).getArtifactName() : domainName;
    return deployToolingArtifact(
        new ApplicationArtifactDeployer(appFolder, domainId, deploymentProperties));
  }

  @Override
  public void deployToolingDomain(
      String artifactId, File domainFolder, Optional<Map<String, String>> deploymentProperties) {
    if (!domainFolder.exists()) {
      throw new IllegalArgumentException("Domain folder location doesn't exist");
    }

    deployToolingArtifact(
        new DomainArtifactDeployer(artifactId, domainFolder, deploymentProperties));
  }

  @Override
  public String deployToolingDomain(File domainFolder, Optional<Map<String, String>> deploymentProperties) {
    if (!domainFolder.exists()) {
      throw new IllegalArgumentException("Domain folder location doesn't exist");
    }
    // Returns the deployed domain's artifact name, which is also its cache key.
    return deployToolingArtifact(new DomainArtifactDeployer(domainFolder, deploymentProperties));
  }

  @Override
  public void deployToolingApplication(
      String artifactId,
      byte[] appContent,
      String domainName,
      Optional<Map<String, String>> deploymentProperties) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Deploying tooling application");
    }
    // Resolves the domain before deployment, so an unknown domain stops the request before any
    // bytes are handed to the runtime.
    String domainId = domainName != null ? getDeployedDomain(domainName).getArtifactName() : domainName;
    deployToolingArtifact(
        new ApplicationArtifactDeployer(artifactId, appContent, domainId, deploymentProperties));
  }

  @Override
  public String deployToolingApplication(
      byte[] appContent, String domainName, Optional<Map<String, String>> deploymentProperties) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Deploying tooling application");
    }
    String domainId = domainName != null ? getDeployedDomain(domainName).getArtifactName() : domainName;
    return deployToolingArtifact(
        new ApplicationArtifactDeployer(appContent, domainId, deploymentProperties));
  }
  @Override
  public void deployToolingDomain(
      String artifactId, byte[] domainContent, Optional<Map<String, String>> deploymentProperties) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Deploying tooling domain");
    }
    deployToolingArtifact(
        new DomainArtifactDeployer(artifactId, domainContent, deploymentProperties));
  }

  @Override
  public String deployToolingDomain(byte[] domainContent, Optional<Map<String, String>> deploymentProperties) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Deploying tooling domain");
    }
    return deployToolingArtifact(new DomainArtifactDeployer(domainContent, deploymentProperties));
  }

  @Override
  public String disposeToolingDomain(String artifactId) {
    // Invalidation disposes the domain through its removal listener; an unknown id changes nothing
    // and is still returned.
    deployedDomains.invalidate(artifactId);
    return artifactId;
  }

  @Override
  public String disposeToolingApplication(String artifactId) {
    // Disposes through the removal listener; the given id is returned whether or not it was
    // cached.
    deployedApplications.invalidate(artifactId);
    return artifactId;
  }

  @Override
  public List<String> listToolingApplications() {
    // Copies the keys, so the returned list does not change as the cache changes.
    return Lists.newArrayList(deployedApplications.asMap().keySet());
  }

  @Override
  public List<String> listToolingDomains() {
    return Lists.newArrayList(deployedDomains.asMap().keySet());
  }

  /**
   * Returns the caller's id if one was given, otherwise the artifact name. An IOException is
   * rethrown unchecked, and any other throwable, errors included, is wrapped with the deployer's
   * description.
   */
  private String deployToolingArtifact(ArtifactDeployer artifactDeployer) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Deploying tooling artifact: " + artifactDeployer.getDescription());
    }
    try {
      DeployableArtifact deployableArtifact = artifactDeployer.deploy();
      return artifactDeployer.getArtifactId(deployableArtifact);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (Throwable t) {
      throw new RuntimeException(
          String.format(
              "Failed to deploy tooling artifact: %s. Cause: %s",
              artifactDeployer.getDescription(), t.getMessage()),
          t);
    }
  }

  @Override
  public Application getDeployedApplication(String artifactId) {
    // getIfPresent also resets this application's idle timer.
    Application application = deployedApplications.getIfPresent(artifactId);
    if (application == null) {
      throw new NoSuchApplicationException("No application deployed for artifactId: " + artifactId);
    }
    Domain domain = application.getDomain();
    if (domain != null) {
      // Looking up the domain refreshes its access time in the cache
      String domainId =
          (String)
              domain
                  .getDescriptor()
                  .getDeploymentProperties()
                  .map(
                      deploymentProperties ->
                          deploymentProperties.getProperty(TOOLING_TRACKING_ID))
                  .orElse(domain.getArtifactName());
      // Touching the domain resets its idle timer, so a domain in use by an accessed application
      // does not expire earlier than the application.
      deployedDomains.getIfPresent(domainId);
    }
    return application;
  }

  @Override
  public Domain getDeployedDomain(String artifactId) {
    Domain domain = deployedDomains.getIfPresent(artifactId);
    if (domain == null) {
      throw new NoSuchApplicationException("No domain deployed for artifactId: " + artifactId);
    }
    return domain;
  }

  /**
   * Each deployer holds either a folder location or jar bytes, and the other stays null; a null
   * artifactId means the cache key comes from the runtime's artifact name.
   */
  abstract class AbstractDeployableDeployer<T extends DeployableArtifact>
      implements ArtifactDeployer<T> {

    protected String artifactId;
    protected File location;
    protected byte[] jarContent;
    protected Optional<Map<String, String>> deploymentProperties;

    public AbstractDeployableDeployer(
        String artifactId, File location, Optional<Map<String, String>> deploymentProperties) {
      this.artifactId = artifactId;
      this.location = location;
      this.deploymentProperties = deploymentProperties;
    }

    public AbstractDeployableDeployer(
        File location, Optional<Map<String, String>> deploymentProperties) {
      this(null, location, deploymentProperties);
    }

    public AbstractDeployableDeployer(
        String artifactId, byte[] jarContent, Optional<Map<String, String>> deploymentProperties) {
      this.artifactId = artifactId;
      this.jarContent = jarContent;
      this.deploymentProperties = deploymentProperties;
    }

    public AbstractDeployableDeployer(
        byte[] jarContent, Optional<Map<String, String>> deploymentProperties) {
      this(null, jarContent, deploymentProperties);
    }

    @Override
    public String getArtifactId(DeployableArtifact deployableArtifact) {
      // The caller's id wins, so an artifact deployed with an explicit id is keyed by that id and
      // not by its runtime name.
      return artifactId != null ? artifactId : deployableArtifact.getArtifactName();
    }

    @Override
    public String getDescription() {
      // For example, an application with id "a1" and folder /tmp/app gives
      // "[application(a1)(/tmp/app)]"; byte-based deployers without an id give "[domain]".
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      builder.append(getType());
      if (artifactId != null) {
        builder.append("(");
        builder.append(artifactId);
        builder.append(")");
      }

      if (location != null) {
        builder.append("(");
        builder.append(location.getAbsolutePath());
        builder.append(")");
      }

      builder.append("]");
      return builder.toString();
    }

    protected abstract String getType();

    /**
     * Builds a new Properties on each call, so adding the tracking id or domain reference does not
     * alter the caller's map; an empty Optional gives empty properties.
     */
    protected Properties getDeploymentProperties() {
      return deploymentProperties
          .map(
              mapProperties -> {
                Properties properties = new Properties();
                properties.putAll(mapProperties);
                return properties;
              })
          .orElse(new Properties());
    }
  }

  class ApplicationArtifactDeployer extends AbstractDeployableDeployer<Application> {

    private String domainName;

    public ApplicationArtifactDeployer(
        File location, String domainName, Optional<Map<String, String>> deploymentProperties) {
      super(location, deploymentProperties);
      this.domainName = domainName;
    }

    public ApplicationArtifactDeployer(
        String artifactId,
        File location,
        String domainName,
        Optional<Map<String, String>> deploymentProperties) {
      super(artifactId, location, deploymentProperties);
      this.domainName = domainName;
    }

    public ApplicationArtifactDeployer(
        byte[] jarContent, String domainName, Optional<Map<String, String>> deploymentProperties) {
      super(null, jarContent, deploymentProperties);
      this.domainName = domainName;
    }

    public ApplicationArtifactDeployer(
        String artifactId,
        byte[] jarContent,
        String domainName,
        Optional<Map<String, String>> deploymentProperties) {
      super(artifactId, jarContent, deploymentProperties);
      this.domainName = domainName;
    }

    @Override
    public Application deploy() throws IOException {
      Properties deploymentProperties = getDeploymentProperties();
      Application application;
      if (artifactId != null) {
        try {
          // The tracking id is added before the loader runs, so the runtime receives it with the
          // other properties.
          deploymentProperties.put(TOOLING_TRACKING_ID, artifactId);
          // If the id is already cached, the cached application is returned and nothing is
          // deployed. A checked failure in the loader arrives as ExecutionException; unchecked
          // ones pass on to deployToolingArtifact.
          application =
              deployedApplications.get(
                  artifactId,
                  () -> {
                    Application deploy = doInternalDeploy(deploymentProperties);
                    if (LOGGER.isInfoEnabled()) {
                      LOGGER.info(
                          "Tooling artifact created with id: "
                              + deploy.getArtifactName()
                              + " for artifactId: "
                              + artifactId);
                    }
                    return deploy;
                  });
        } catch (ExecutionException e) {
          throw new DeploymentException(
              createStaticMessage("Couldn't deploy application", e));
        }
      } else {
        // Without an id, every call deploys anew; put under an existing name replaces that entry,
        // and the removal listener disposes the old application.
        application = doInternalDeploy(deploymentProperties);
        deployedApplications.put(application.getArtifactName(), application);
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("Tooling artifact created with id: " + application.getArtifactName());
        }
      }
      return application;
    }

    private Application doInternalDeploy(Properties deploymentProperties) throws IOException {
      // The domain is handed to the runtime as a deployment property, not as an argument.
      if (domainName != null) {
        deploymentProperties.setProperty(
            "_muleToolingDeploymentDomainNameRef", domainName);
      }
      Application application;
      // A folder location takes precedence; jar bytes are used only when no folder was given.
      if (location != null) {
        application =
            toolingService.createApplication(location, Optional.of(deploymentProperties));
      } else {
        application =
            toolingService.createApplication(jarContent, Optional.of(deploymentProperties));
      }
      return application;
    }

    @Override
    public String getType() {
      return "application";
    }
  }

  class DomainArtifactDeployer extends AbstractDeployableDeployer<Domain> {

    public DomainArtifactDeployer(
        File location, Optional<Map<String, String>> deploymentProperties) {
      super(location, deploymentProperties);
    }

    public DomainArtifactDeployer(
        String artifactId, File location, Optional<Map<String, String>> deploymentProperties) {
      super(artifactId, location, deploymentProperties);
    }

    public DomainArtifactDeployer(
        byte[] jarContent, Optional<Map<String, String>> deploymentProperties) {
      super(jarContent, deploymentProperties);
    }

    public DomainArtifactDeployer(
        String artifactId, byte[] jarContent, Optional<Map<String, String>> deploymentProperties) {
      super(artifactId, jarContent, deploymentProperties);
    }

    @Override
    public String getType() {
      return "domain";
    }

    @Override
    public Domain deploy() throws IOException {
      Properties deploymentProperties = getDeploymentProperties();

      Domain domain;
      if (artifactId != null) {
        try {
          deploymentProperties.put(TOOLING_TRACKING_ID, artifactId);
          domain =
              deployedDomains.get(
                  artifactId,
                  () -> {
                    Domain deploy = doInternalDeploy(deploymentProperties);
                    if (LOGGER.isInfoEnabled()) {
                      LOGGER.info(
                          "Tooling artifact created with id: "
                              + deploy.getArtifactName()
                              + " for artifactId: "
                              + artifactId);
                    }
                    return deploy;
                  });
        } catch (ExecutionException e) {
          throw new DeploymentException(
              createStaticMessage("Couldn't deploy domain", e));
        }
      } else {
        domain = doInternalDeploy(deploymentProperties);
        deployedDomains.put(domain.getArtifactName(), domain);
        if (LOGGER.isInfoEnabled()) {
          LOGGER.info("Tooling artifact created with id: " + domain.getArtifactName());
        }
      }
      return domain;
    }

    private Domain doInternalDeploy(Properties deploymentProperties) throws IOException {
      Domain domain;
      if (location != null) {
      // Deployment properties, including the tracking id, reach the runtime only when it reports
      // support for them; otherwise the domain is created from its location or bytes alone.
      if (runtimeVersionService.supportsToolingApplicationDeploymentProperties()) {
          domain = toolingService.createDomain(location, Optional.of(deploymentProperties));
        } else {
          domain = toolingService.createDomain(location);
        }
      } else {
        if (runtimeVersionService.supportsToolingApplicationDeploymentProperties()) {
          domain = toolingService.createDomain(jarContent, Optional.of(deploymentProperties));
        } else {
          domain = toolingService.createDomain(jarContent);
        }
      }
      return domain;
    }
  }

  /**
   * Contract used by deployToolingArtifact: deploy creates or reuses the artifact, getArtifactId
   * picks its key, and getDescription labels logs and errors.
   */
  private interface ArtifactDeployer<T extends DeployableArtifact> {

    String getDescription();

    T deploy() throws IOException;

    String getArtifactId(DeployableArtifact deployableArtifact);
  }

  /**
   * Read only in doStart, so a change applies to caches built at the next start.
   */
  void setExpireAfterAccessApplicationsThreshold(int expireAfterAccessApplicationsThreshold) {
    this.expireAfterAccessApplicationsThreshold = expireAfterAccessApplicationsThreshold;
  }

  /**
   * Passing null clears the ticker, so the caches built at the next start use Guava's default time
   * source without statistics.
   */
  void setTicker(Ticker ticker) {
    this.ticker = ofNullable(ticker);
  }

  /**
   * Statistics are recorded only when a ticker was set before doStart.
   */
  CacheStats getApplicationCacheStats() {
    return deployedApplications.stats();
  }

  CacheStats getDomainCacheStats() {
    return deployedDomains.stats();
  }

  public void setRuntimeVersionService(RuntimeVersionService runtimeVersionService) {
    this.runtimeVersionService = runtimeVersionService;
  }

  @Override
  public void setSchedulerService(SchedulerService schedulerService) {
    this.schedulerService = schedulerService;
  }

  /**
   * Stored as the enum name, so doStart parses it the same way as a configured value.
   */
  void setExpireAfterAccessApplicationsTimeUnit(TimeUnit timeUnit) {
    this.expireAfterAccessApplicationsTimeUnit = timeUnit.name();
  }
}
