/*
 * Keeps per-application scheduler settings in the schedulerConfigurations array and writes them
 * onto the scheduler message sources of deployed applications in the runtime. On start it
 * registers a deployment listener and applies the settings of each configured application that is
 * already deployed. Applications deployed later are configured by the listener, which then sends
 * handlers a SchedulerNotification with the merged scheduler list. Live schedulers are read
 * through each application's configuration component locator and turned into domain Schedulers by
 * the factory. Configuration changes go through updateConfiguration and deleteConfiguration, which
 * edit the stored array, while configureScheduler copies non-null fields onto the runtime object
 * and then restarts or stops the source.
 */
package com.garletia.agent.services.scheduling;

import com.garletia.agent.configuration.ApplicationConfiguration;
import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.ConfigurationLevel;
import com.garletia.agent.configuration.NotRestartable;
import com.garletia.agent.configuration.RequiresRestart;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.domain.scheduler.CronScheduler;
import com.garletia.agent.domain.scheduler.FixedFrequencyScheduler;
import com.garletia.agent.domain.scheduler.Scheduler;
import com.garletia.agent.domain.scheduler.SchedulerNotification;
import com.garletia.agent.domain.scheduler.SchedulerType;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.SchedulingService;
import com.garletia.agent.services.scheduling.exception.UnsupportedSchedulerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.component.Component;
import org.mule.runtime.api.component.location.ConfigurationComponentLocator;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.source.SchedulerMessageSource;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;

@Named("mule.agent.scheduling.service")
@Singleton
@NotRestartable
public class AgentSchedulingService extends ConfigurableAgentService implements SchedulingService, DeploymentServiceAware {

  private static final Logger LOGGER = LogManager.getLogger(AgentSchedulingService.class);
  /**
   * The %s takes the application name; getSchedulers and findApplication both throw
   * IllegalArgumentException with this text.
   */
  private static final String ERROR_APPLICATION_NOT_FOUND_TEMPLATE = "Application %s does not exists, could not get schedulers.";
  /**
   * Uses Log4j {} placeholders rather than %s, so it is passed straight to LOGGER.debug and never
   * to String.format.
   */
  private static final String SKIPPING_SCHEDULER_CONFIG_APP_NOT_FOUND = "Skipping scheduler configuration of application {} as it does not exist.";
  /**
   * The %s takes the flow name; the before and after messages bracket each runtime update so the
   * two logged states can be compared.
   */
  private static final String SCHEDULER_CONFIGURATION_BEFORE_UPDATE_TEMPLATE = "%s configuration before update";
  private static final String SCHEDULER_CONFIGURATION_AFTER_UPDATE_TEMPLATE = "%s configuration after update";

  /**
   * Defaults to an empty array. Entries are matched to applications by name only.
   * addSchedulerConfiguration replaces the whole array, while addScheduler, updateScheduler and
   * deleteScheduler change the scheduler lists of existing entries in place.
   */
  @Configurable(type = Type.DYNAMIC, value = "[]", level = ConfigurationLevel.APPLICATION, update = "updateConfiguration", delete = "deleteConfiguration")
  @RequiresRestart(stop = "doStop", start = "startConfiguration")
  private SchedulerConfiguration[] schedulerConfigurations;

  /**
   * Must be set before doStart; every application lookup and the listener registration go through
   * it.
   */
  private DeploymentService deploymentService;
  /**
   * A single instance is kept so that doStop removes the same listener object that doStart or
   * startConfiguration added.
   */
  private AgentApplicationDeploymentListener deploymentApplicationListener = new AgentApplicationDeploymentListener();

  /**
   * Each handler receives every SchedulerNotification sent after a deployment or after a
   * descriptor-managed apply.
   */
  @Inject
  private List<InternalMessageHandler<SchedulerNotification>> schedulingNotificationHandlers;

  @Inject
  private AgentSchedulerConfigurationFactory agentSchedulerConfigurationFactory;

  public void setDeploymentService(DeploymentService deploymentService) {
    this.deploymentService = deploymentService;
  }

  public void setAgentSchedulerConfigurationFactory(AgentSchedulerConfigurationFactory agentSchedulerConfigurationFactory) {
    this.agentSchedulerConfigurationFactory = agentSchedulerConfigurationFactory;
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    // Returns a new list each time, so adding to or removing from the result leaves the injected
    // handler list as it was.
    return new ArrayList<>(this.schedulingNotificationHandlers);
  }

  @Override
  public void doStart() throws MuleException {
    // Applications deployed after this point are configured by the listener; the loop below covers
    // those already deployed.
    this.deploymentService.addDeploymentListener(this.deploymentApplicationListener);

    for (SchedulerConfiguration schedulerConfiguration : schedulerConfigurations) {
      Application application = this.deploymentService.findApplication(schedulerConfiguration.getApplicationName());

      // Entries whose application is not deployed yet are skipped here and handled by
      // onDeploymentSuccess when they deploy.
      if (application != null) {
        this.applySchedulerConfigurations(schedulerConfiguration.getApplicationName(), schedulerConfiguration.getSchedulers());
      } else {
        LOGGER.debug(SKIPPING_SCHEDULER_CONFIG_APP_NOT_FOUND, schedulerConfiguration.getApplicationName());
      }
    }
  }

  @Override
  public void doStop() throws MuleException {
    // Only the listener is removed; settings already written to the runtime schedulers stay in
    // effect.
    this.deploymentService.removeDeploymentListener(this.deploymentApplicationListener);
  }

  @Override
  public List<Scheduler> getSchedulers(String applicationName) throws IllegalArgumentException {
    Application application = this.deploymentService.findApplication(applicationName);
    if (application == null) {
      throw new IllegalArgumentException(String.format(ERROR_APPLICATION_NOT_FOUND_TEMPLATE, applicationName));
    }

    ConfigurationComponentLocator componentLocator = this.getConfigurationComponentLocator(application);

    Collection<Component> components = componentLocator.find(SchedulerMessageSource.SCHEDULER_MESSAGE_SOURCE_IDENTIFIER);

    return components.stream().map(component -> agentSchedulerConfigurationFactory.create(component, componentLocator))
        .collect(Collectors.toList());
  }

  @Override
  public void applySchedulerConfigurations(String applicationName, List<Scheduler> schedulers) {
    Application application = this.deploymentService.findApplication(applicationName);
    if (application == null) {
      LOGGER.debug(SKIPPING_SCHEDULER_CONFIG_APP_NOT_FOUND, applicationName);
      return;
    }

    ConfigurationComponentLocator componentLocator = this.getConfigurationComponentLocator(application);

    schedulers.forEach(scheduler -> configureScheduler(scheduler, componentLocator));

  }

  private class AgentApplicationDeploymentListener implements DeploymentListener {

    @Override
    public void onDeploymentSuccess(String applicationName) {
      // With no stored entry, configuredSchedulers stays empty and the notification carries only
      // the application's own schedulers.
      Optional<SchedulerConfiguration> schedulerConfiguration = findSchedulerConfigurations(applicationName);
      List<Scheduler> configuredSchedulers = new LinkedList<>();

      if (schedulerConfiguration.isPresent()) {
        String schedulerAppName = schedulerConfiguration.get().getApplicationName();
        configuredSchedulers = schedulerConfiguration.get().getSchedulers();
        applySchedulerConfigurations(schedulerAppName, configuredSchedulers);
      }

      // getSchedulers runs after the apply step, so the live values it reads already include the
      // changes just written.
      SchedulerNotification schedulerNotification =
          new SchedulerNotification(applicationName,
                                    mergeSchedulers(AgentSchedulingService.this.getSchedulers(applicationName),
                                                    configuredSchedulers));
      schedulingNotificationHandlers.forEach(handler -> handler.handle(schedulerNotification));
    }

  }

  @Override
  public List<Scheduler> mergeSchedulers(List<Scheduler> applicationSchedulers, List<Scheduler> configuredSchedulers) {
    //If two configurations refer to the same scheduler, only the one merged first is the one used.
    Set<Scheduler> schedulers = new HashSet<>();
    // Configured schedulers with no equal live scheduler are dropped. Example: live {A, B} and
    // configured {A', C} with A' equal to A gives {A', B}; C has no live counterpart, and the
    // later addAll keeps A' because Set.add does not replace an equal element.
    configuredSchedulers.forEach(configuredScheduler -> {
      boolean shouldMerge =
          applicationSchedulers.stream().anyMatch(applicationScheduler -> configuredScheduler.equals(applicationScheduler));
      if (shouldMerge) {
        schedulers.add(configuredScheduler);
      }
    });

    schedulers.addAll(applicationSchedulers);

    // HashSet has no stable order, so the returned list's order is unspecified.
    return new LinkedList<>(schedulers);
  }

  private Optional<SchedulerConfiguration> findSchedulerConfigurations(String applicationName) {
    // findAny gives no guarantee of which entry is returned if two entries share an application
    // name.
    return Arrays.stream(this.schedulerConfigurations)
        .filter(configuration -> configuration.getApplicationName().equals(applicationName)).findAny();
  }

  private ConfigurationComponentLocator getConfigurationComponentLocator(Application application) {
    // Reads the locator from the application's registry under a fixed name. When it is absent, an
    // IllegalArgumentException naming the artifact reaches the callers getSchedulers,
    // applySchedulerConfigurations and triggerScheduler.
    return ((ConfigurationComponentLocator) application.getRegistry().lookupByName("_muleConfigurationComponentLocator")
        .orElseThrow(() -> new IllegalArgumentException(
                                                        String.format("Could not retrieve configuration component locator for application %s.",
                                                                      application.getArtifactName()))));
  }

  private void configureScheduler(Scheduler scheduler, ConfigurationComponentLocator componentLocator) {
    try {
      String flowName = scheduler.getFlowName();
      // Builds the location of the named flow's message source part, where a scheduler component
      // is looked up.
      Location location = Location.builderFromStringRepresentation(flowName).addSourcePart().build();

      Optional<Component> schedulerComponent = componentLocator.find(location);

      if (!schedulerComponent.isPresent()) {
        LOGGER.info("Unable to configure scheduler as it does not exists for flow {}.", flowName);
        return;
      }

      // Reads the live settings through the same factory getSchedulers uses, so the comparisons
      // below set like against like.
      Scheduler currentConfiguration = agentSchedulerConfigurationFactory.create(schedulerComponent.get(), componentLocator);

      // A live scheduler that does not equal the requested one is logged as a type mismatch and
      // left untouched.
      if (!currentConfiguration.equals(scheduler)) {
        String message = "Unable to apply the scheduler configuration for flow {} scheduler {}: Scheduler type in the application {} is not {}";
        LOGGER.info(message, flowName, currentConfiguration.getName(), currentConfiguration.getType(), scheduler.getType());
        return;
      }

      // When the live settings already match, nothing is written and the source is neither stopped
      // nor restarted.
      if (currentConfiguration.equals(scheduler) && currentConfiguration.hasSameConfiguration(scheduler)) {
        LOGGER.info("Skipping configuration of scheduler from flow {} as it is already configured.", flowName);
        return;
      }

      org.mule.runtime.api.source.SchedulerConfiguration schedulerConfiguration =
          ((SchedulerMessageSource) schedulerComponent.get()).getConfiguration();

      // Changes the runtime configuration object in place; the restart below is what makes the
      // running source use the new values.
      updateSchedulerConfigurationInMuleRuntime(scheduler, schedulerConfiguration);

      SchedulerMessageSource schedulerMessageSource = (SchedulerMessageSource) schedulerComponent.get();
      // Enabled true means stop then start, and false means stop only. When enabled is null, a
      // running source is restarted and a stopped one is stopped again.
      if (shouldRestartScheduler(scheduler, schedulerMessageSource)) {
        LOGGER.info("Restarting scheduler of flow {} to apply new configuration.", scheduler.getFlowName());
        schedulerMessageSource.stop();
        schedulerMessageSource.start();
      } else {
        LOGGER.info("Stopping scheduler of flow {}.", scheduler.getFlowName());
        schedulerMessageSource.stop();
      }
    } catch (UnsupportedSchedulerException e) {
      LOGGER.error("Scheduler not supported in flow '{}'. Reason: {}", scheduler.getFlowName(), e.getMessage());
      LOGGER.debug(e);
    } catch (MuleException e) {
      LOGGER.error("There was an error configuring the Schedulers. Exception was: {}", ExceptionUtils.getRootCauseMessage(e));
      LOGGER.debug(e);
    }
  }

  /**
   * Enabled is a nullable Boolean: null keeps the source's current running state, and a value
   * overrides it.
   */
  private boolean shouldRestartScheduler(Scheduler scheduler, SchedulerMessageSource schedulerMessageSource) {
    if (scheduler.getEnabled() == null) {
      return schedulerMessageSource.isStarted();
    }
    return scheduler.getEnabled();
  }

  private void updateSchedulerConfigurationInMuleRuntime(Scheduler newSchedulerConfiguration,
                                                         org.mule.runtime.api.source.SchedulerConfiguration muleSchedulerConfiguration) {
    // The casts depend on getType matching both the domain class and the runtime configuration
    // class; a mismatch throws ClassCastException, which is not caught above.
    if (SchedulerType.FixedFrequencyScheduler.equals(newSchedulerConfiguration.getType())) {
      FixedFrequencyScheduler fixedFrequencyScheduler = (FixedFrequencyScheduler) newSchedulerConfiguration;
      org.mule.runtime.core.api.source.scheduler.FixedFrequencyScheduler muleFixedFrequencyScheduler =
          (org.mule.runtime.core.api.source.scheduler.FixedFrequencyScheduler) muleSchedulerConfiguration;
      updateSchedulerConfigurationInMuleRuntime(fixedFrequencyScheduler, muleFixedFrequencyScheduler);
    } else if (SchedulerType.CronScheduler.equals(newSchedulerConfiguration.getType())) {
      CronScheduler cronScheduler = (CronScheduler) newSchedulerConfiguration;
      org.mule.runtime.core.api.source.scheduler.CronScheduler muleCronScheduler =
          (org.mule.runtime.core.api.source.scheduler.CronScheduler) muleSchedulerConfiguration;
      updateSchedulerConfigurationInMuleRuntime(cronScheduler, muleCronScheduler);
    } else {
      throw new IllegalArgumentException(String.format("Could not configure scheduler. Scheduler type %s unknown for flow %s.",
                                                       newSchedulerConfiguration.getType(),
                                                       newSchedulerConfiguration.getFlowName()));
    }
  }

  private void updateSchedulerConfigurationInMuleRuntime(FixedFrequencyScheduler newSchedulerConfiguration,
                                                         org.mule.runtime.core.api.source.scheduler.FixedFrequencyScheduler muleSchedulerConfiguration) {
    // When all three fields are null, nothing is logged or written. Otherwise only the fields that
    // are present are set. Example: frequency 5000 with startDelay and timeUnit null changes only
    // the frequency.
    if (requiresUpdate(newSchedulerConfiguration)) {
      String message = String.format(SCHEDULER_CONFIGURATION_BEFORE_UPDATE_TEMPLATE, newSchedulerConfiguration.getFlowName());
      logSchedulerConfigurations(message, muleSchedulerConfiguration);

      Optional.ofNullable(newSchedulerConfiguration.getStartDelay()).ifPresent(muleSchedulerConfiguration::setStartDelay);
      Optional.ofNullable(newSchedulerConfiguration.getTimeUnit()).ifPresent(muleSchedulerConfiguration::setTimeUnit);
      Optional.ofNullable(newSchedulerConfiguration.getFrequency()).ifPresent(muleSchedulerConfiguration::setFrequency);

      message = String.format(SCHEDULER_CONFIGURATION_AFTER_UPDATE_TEMPLATE, newSchedulerConfiguration.getFlowName());
      logSchedulerConfigurations(message, muleSchedulerConfiguration);
    }
  }

  private void updateSchedulerConfigurationInMuleRuntime(CronScheduler newSchedulerConfiguration,
                                                         org.mule.runtime.core.api.source.scheduler.CronScheduler muleSchedulerConfiguration) {
    // Same rule as the fixed-frequency case: for example, a new expression with a null time zone
    // keeps the runtime's current time zone.
    if (requiresUpdate(newSchedulerConfiguration)) {
      String message = String.format(SCHEDULER_CONFIGURATION_BEFORE_UPDATE_TEMPLATE, newSchedulerConfiguration.getFlowName());
      logSchedulerConfigurations(message, muleSchedulerConfiguration);

      Optional.ofNullable(newSchedulerConfiguration.getExpression()).ifPresent(muleSchedulerConfiguration::setExpression);
      Optional.ofNullable(newSchedulerConfiguration.getTimeZone()).ifPresent(muleSchedulerConfiguration::setTimeZone);

      message = String.format(SCHEDULER_CONFIGURATION_AFTER_UPDATE_TEMPLATE, newSchedulerConfiguration.getFlowName());
      logSchedulerConfigurations(message, muleSchedulerConfiguration);
    }
  }

  private boolean requiresUpdate(FixedFrequencyScheduler scheduler) {
    // True as soon as any one field is present.
    return scheduler.getStartDelay() != null || scheduler.getTimeUnit() != null || scheduler.getFrequency() != null;
  }

  private boolean requiresUpdate(CronScheduler scheduler) {
    return scheduler.getExpression() != null || scheduler.getTimeZone() != null;
  }

  private void logSchedulerConfigurations(String message,
                                          org.mule.runtime.core.api.source.scheduler.FixedFrequencyScheduler scheduler) {
    // Called before and after the setters so both states appear in the log.
    LOGGER.info("{} [startDelay: '{}' frequency: '{}' timeUnit:'{}']",
                message,
                scheduler.getStartDelay(),
                scheduler.getFrequency(),
                scheduler.getTimeUnit());
  }

  private void logSchedulerConfigurations(String message, org.mule.runtime.core.api.source.scheduler.CronScheduler scheduler) {
    LOGGER.info("{} [expression: '{}' timezone: '{}']",
                message,
                scheduler.getExpression(),
                scheduler.getTimeZone());
  }

  public void updateConfiguration(Object configurations) {
    ApplicationConfiguration[] configurationsAsArray = (ApplicationConfiguration[]) configurations;
    if (configurationsAsArray == null || configurationsAsArray.length == 0) {
      return;
    }
    for (ApplicationConfiguration configuration : configurationsAsArray) {
      SchedulerConfiguration configurationAsScheduler = (SchedulerConfiguration) configuration;

      for (Scheduler newScheduler : configurationAsScheduler.getSchedulers()) {
        String applicationName = configurationAsScheduler.getApplicationName();
        String schedulerName = newScheduler.getName();
        // Both checks run again for each scheduler, because an earlier pass of the loop may have
        // added the application. Once addSchedulerConfiguration appends the incoming entry, its
        // remaining schedulers are found by name and go through updateScheduler, which copies each
        // one onto the same stored object.
        boolean isApplicationExists = isSchedulerConfigurationHasApplication(applicationName);
        boolean isApplicationAndSchedulerExists = isSchedulerConfigurationHasApplicationAndScheduler(applicationName,
                                                                                                     schedulerName);
        if (isApplicationAndSchedulerExists) {
          updateScheduler(applicationName, newScheduler);
        } else if (isApplicationExists) {
          addScheduler(applicationName, newScheduler);
        } else {
          addSchedulerConfiguration(configurationAsScheduler);
        }
      }
    }
  }

  public void deleteConfiguration(Object configurations) {
    ApplicationConfiguration[] configurationsAsArray = (ApplicationConfiguration[]) configurations;
    for (ApplicationConfiguration configuration : configurationsAsArray) {
      SchedulerConfiguration configurationAsScheduler = (SchedulerConfiguration) configuration;

      for (Scheduler newScheduler : configurationAsScheduler.getSchedulers()) {
        String applicationName = configurationAsScheduler.getApplicationName();
        String schedulerName = newScheduler.getName();
        boolean isApplicationAndSchedulerExists = isSchedulerConfigurationHasApplicationAndScheduler(applicationName,
                                                                                                     schedulerName);
        if (isApplicationAndSchedulerExists) {
          deleteScheduler(applicationName, newScheduler);
        }
      }
    }
  }

  private boolean isSchedulerConfigurationHasApplication(String applicationName) {
    // Returns true when any entry has this application name, even if its scheduler list is empty.
    for (SchedulerConfiguration configuration : schedulerConfigurations) {
      if (configuration.getApplicationName().equals(applicationName)) {
        return true;
      }
    }
    return false;
  }

  private boolean isSchedulerConfigurationHasApplicationAndScheduler(String applicationName, String schedulerName) {
    // The match is by scheduler name, not by equals.
    for (SchedulerConfiguration configuration : schedulerConfigurations) {
      if (configuration.getApplicationName().equals(applicationName)) {
        for (Scheduler scheduler : configuration.getSchedulers()) {
          if (scheduler.getName().equals(schedulerName)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Finds the stored scheduler with equals, while the existence check uses the name. A stored
   * scheduler with the same name but not equal to the incoming one is left unchanged.
   */
  private void updateScheduler(String applicationName, Scheduler scheduler) {
    for (SchedulerConfiguration configuration : schedulerConfigurations) {
      if (configuration.getApplicationName().equals(applicationName)) {
        for (Scheduler actual : configuration.getSchedulers()) {
          if (scheduler.equals(actual)) {
            copyProperties(actual, scheduler);
          }
        }
      }
    }
  }

  /**
   * Adds to every entry with this application name; each entry's scheduler list must be
   * modifiable.
   */
  private void addScheduler(String applicationName, Scheduler scheduler) {
    for (SchedulerConfiguration configuration : schedulerConfigurations) {
      if (configuration.getApplicationName().equals(applicationName)) {
        configuration.getSchedulers().add(scheduler);
      }
    }
  }

  private void deleteScheduler(String applicationName, Scheduler scheduler) {
    for (SchedulerConfiguration configuration : schedulerConfigurations) {
      if (configuration.getApplicationName().equals(applicationName)) {
        for (Scheduler actual : configuration.getSchedulers()) {
          if (actual.getName().equals(scheduler.getName())) {
            try {
              // Removal comes before the runtime apply, so the stored entry is gone even if the
              // apply below throws.
              configuration.getSchedulers().remove(actual);
              // Setting enabled to false on the incoming scheduler makes configureScheduler choose
              // a stop, not a restart, once it reaches that step.
              scheduler.setEnabled(false);
              applySchedulerConfigurations(applicationName, Arrays.asList(scheduler));
            } catch (IllegalArgumentException e) {
              LOGGER.debug("There was an error deleting the schedulers {} from the application {}. Exception was: {}",
                           scheduler.getName(), applicationName, ExceptionUtils.getRootCauseMessage(e));
            }
            // Returning right after removing leaves the for-each loop over the list that was just
            // changed, which would otherwise throw ConcurrentModificationException on the next
            // step.
            return;
          }
        }
      }
    }
  }

  /**
   * Arrays have a fixed size, so the entries are copied into a list, the new one is appended, and
   * the field is replaced. Example: two entries become a new array of three.
   */
  private void addSchedulerConfiguration(SchedulerConfiguration schedulerConfiguration) {
    List<SchedulerConfiguration> list = new ArrayList<>(Arrays.asList(schedulerConfigurations));
    list.add(schedulerConfiguration);
    schedulerConfigurations = list.toArray(new SchedulerConfiguration[list.size()]);
  }

  /**
   * Any type other than CronScheduler is cast as fixed-frequency. The origin's fields, including
   * enabled and flow name, overwrite the stored destination.
   */
  private void copyProperties(Scheduler destination, Scheduler origin) {
    if (origin.getType().equals(SchedulerType.CronScheduler)) {
      copyProperties(((CronScheduler) destination), ((CronScheduler) origin));
    } else {
      copyProperties(((FixedFrequencyScheduler) destination), ((FixedFrequencyScheduler) origin));
    }

  }

  private void copyProperties(CronScheduler destination, CronScheduler origin) {
    destination.setExpression(origin.getExpression());
    destination.setTimeZone(origin.getTimeZone());
    destination.setEnabled(origin.getEnabled());
    destination.setFlowName(origin.getFlowName());
  }

  private void copyProperties(FixedFrequencyScheduler destination, FixedFrequencyScheduler origin) {
    destination.setFrequency(origin.getFrequency());
    destination.setStartDelay(origin.getStartDelay());
    destination.setTimeUnit(origin.getTimeUnit());
    destination.setEnabled(origin.getEnabled());
    destination.setFlowName(origin.getFlowName());
  }

  public void startConfiguration(Object configuration) {
    this.deploymentService.addDeploymentListener(this.deploymentApplicationListener);
    SchedulerConfiguration[] configurationsToRestart = (SchedulerConfiguration[]) configuration;
    for (SchedulerConfiguration configurationToRestart : configurationsToRestart) {
      for (Scheduler schedulerToRestart : configurationToRestart.getSchedulers()) {
        String applicationName = configurationToRestart.getApplicationName();
        String schedulerName = schedulerToRestart.getName();
        boolean isApplicationExists = isSchedulerConfigurationHasApplication(applicationName);
        boolean isApplicationAndSchedulerExists = isSchedulerConfigurationHasApplicationAndScheduler(applicationName,
                                                                                                     schedulerName);
        if (isApplicationAndSchedulerExists) {
          applySchedulerConfigurations(applicationName, schedulerName);
        } else if (!isApplicationExists) {
          LOGGER.debug(SKIPPING_SCHEDULER_CONFIG_APP_NOT_FOUND, applicationName);
        } else {
          LOGGER.debug("Scheduler {} does not exist in Application {}. Skipping scheduler configuration.", schedulerName,
                       applicationName);
        }
      }
    }
  }

  /**
   * Applies each stored scheduler with this name one by one; an undeployed application is skipped
   * inside applySchedulerConfigurations.
   */
  private void applySchedulerConfigurations(String applicationName, String schedulerName) {
    for (SchedulerConfiguration configuration : schedulerConfigurations) {
      if (configuration.getApplicationName().equals(applicationName)) {
        for (Scheduler scheduler : configuration.getSchedulers()) {
          if (scheduler.getName().equals(schedulerName)) {
            applySchedulerConfigurations(applicationName, Arrays.asList(scheduler));
          }
        }
      }
    }
  }

  @Override
  public void applySchedulerConfigurationsManagedInApplicationDescriptor(String applicationName, String flowName) {
    List<Scheduler> configuredSchedulers = findSchedulersInSchedulerConfigurations(applicationName, flowName);
    applySchedulerConfigurations(applicationName, configuredSchedulers);
    SchedulerNotification schedulerNotification = new SchedulerNotification(applicationName,
                                                                            mergeSchedulers(getSchedulers(applicationName),
                                                                                            configuredSchedulers));
    schedulingNotificationHandlers.forEach(handler -> handler.handle(schedulerNotification));

  }

  /**
   * Returns an empty list when the application has no stored entry or no scheduler for this flow,
   * so the apply step has nothing to configure.
   */
  private List<Scheduler> findSchedulersInSchedulerConfigurations(String applicationName, String flowName) {
    Optional<SchedulerConfiguration> schedulerConfiguration = findSchedulerConfigurations(applicationName);
    List<Scheduler> applicationSchedulers = new LinkedList<>();
    if (schedulerConfiguration.isPresent()) {
      applicationSchedulers = schedulerConfiguration.get().getSchedulers().stream().filter(s -> s.getFlowName().equals(flowName))
          .collect(Collectors.toList());
    }
    return applicationSchedulers;
  }

  @Override
  public void triggerScheduler(String applicationName, String flowName) {
    Application application = findApplication(applicationName);
    Scheduler scheduler = getSchedulerByFlowName(applicationName, flowName);

    ConfigurationComponentLocator componentLocator = getConfigurationComponentLocator(application);

    trigger(scheduler, componentLocator);
  }

  private void trigger(Scheduler scheduler, ConfigurationComponentLocator componentLocator) {
    String flowName = scheduler.getFlowName();
    Location location = Location.builderFromStringRepresentation(flowName).addSourcePart().build();

    // A missing component is only logged, with no exception.
    Optional<Component> schedulerComponent = componentLocator.find(location);

    if (!schedulerComponent.isPresent()) {
      LOGGER.info("Unable to trigger the scheduler for flow {}. Reason: Scheduler not found", flowName);
      return;
    }

    LOGGER.info("Manually triggering the scheduler in the flow name: {}", flowName);
    ((SchedulerMessageSource) schedulerComponent.get()).trigger();
  }

  private Application findApplication(String applicationName) {
    // Turns a null lookup result into the same IllegalArgumentException message that getSchedulers
    // uses.
    return Optional.ofNullable(this.deploymentService.findApplication(applicationName))
        .orElseThrow(() -> new IllegalArgumentException(String.format(ERROR_APPLICATION_NOT_FOUND_TEMPLATE, applicationName)));
  }

  private Scheduler getSchedulerByFlowName(String applicationName, String flowName) {
    // Looks the application up again through getSchedulers and takes the first scheduler whose
    // flow name matches.
    return getSchedulers(applicationName).stream().filter(s -> s.getFlowName().equals(flowName)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException(String.format("Flow %s not found in the application %s.", flowName,
                                                                      applicationName)));
  }
}
