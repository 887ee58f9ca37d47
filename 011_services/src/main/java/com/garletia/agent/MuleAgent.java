/*
 * Runs the agent as a plug-in of the runtime. The runtime hands it its services and working
 * directory through setters, then calls initialise, start, stop and dispose. initialise builds one
 * Guice injector from every module provider found with ServiceLoader, plus a core module that
 * holds the runtime services, the configuration and the provider list. It then initialises each
 * agent service. start starts the services and only then brings up each enabled transport. stop
 * works the other way round, and dispose releases every transport.
 */
package com.garletia.agent;

import com.garletia.agent.configuration.AgentConfigurer;
import com.garletia.agent.configuration.guice.AgentCoreModule;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.exception.AgentException;
import com.garletia.agent.services.MuleAgentService;
import com.garletia.agent.transport.AgentTransport;
import com.garletia.mule.runtime.module.plugin.api.MulePlugin;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.inject.Inject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.exception.DefaultMuleException;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.lifecycle.Startable;
import org.mule.runtime.api.lifecycle.Stoppable;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.api.service.ServiceRepository;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;
import org.mule.runtime.module.tooling.api.ToolingService;
import org.mule.runtime.module.tooling.api.ToolingServiceAware;

/**
 * The agent, a plug-in of the runtime. On initialise it finds the module providers on its class path
 * (META-INF/services of {@link BaseModuleProvider}), creates the injector from them, which creates and
 * configures every service; start starts the services, then the transports, which then take requests.
 */
public class MuleAgent implements MulePlugin, DeploymentServiceAware, ToolingServiceAware {

  private static final Logger LOGGER = LogManager.getLogger(MuleAgent.class);
  /**
   * These keys name the sets of services and transports, so each lifecycle step can get all of
   * them from the injector.
   */
  private static final Key<Set<MuleAgentService>> SERVICES = Key.get(new TypeLiteral<Set<MuleAgentService>>() {});
  private static final Key<Set<AgentTransport>> TRANSPORTS = Key.get(new TypeLiteral<Set<AgentTransport>>() {});

  /**
   * This field and the four after it are set by the runtime before initialise and are passed as
   * they are to the core module.
   */
  private DeploymentService deploymentService;
  private SchedulerService schedulerService;
  private ToolingService toolingService;
  private ServiceRepository serviceRepository;
  private File workingDirectory;
  /**
   * Null until initialise has succeeded, so start and stop need a successful initialise first.
   * dispose checks for null.
   */
  private Injector injector;

  @Override
  public void setDeploymentService(DeploymentService deploymentService) {
    this.deploymentService = deploymentService;
  }

  @Inject
  public void setSchedulerService(SchedulerService schedulerService) {
    this.schedulerService = schedulerService;
  }

  @Override
  public void setToolingService(ToolingService toolingService) {
    this.toolingService = toolingService;
  }

  @Inject
  public void setServiceRepository(ServiceRepository serviceRepository) {
    this.serviceRepository = serviceRepository;
  }

  @Override
  public void setWorkingDirectory(File workingDirectory) {
    this.workingDirectory = workingDirectory;
  }

  @Override
  public boolean isDisabledOnEnvironment() {
    return false;
  }

  @Override
  public void initialise() throws InitialisationException {
    // The agent's configuration sits in the runtime's conf folder, where the studio writes it.
    String muleHome = System.getProperty("mule.home");
    // mule.home takes precedence, and the working directory is used when it is unset. With
    // neither, no folder is set here.
    File home = muleHome != null ? new File(muleHome) : workingDirectory;
    // A configuration folder that is already set is kept, as in the tests, which set it before
    // starting the container.
    if (home != null && System.getProperty(AgentConfigurer.CONFIGURATION_FOLDER_PROPERTY) == null) {
      System.setProperty(AgentConfigurer.CONFIGURATION_FOLDER_PROPERTY, new File(home, "conf").getPath());
    }
    List<Module> providers = new ArrayList<>();
    // Searches the agent's own class loader, so providers must be on the plug-in's class path.
    ServiceLoader.load(BaseModuleProvider.class, MuleAgent.class.getClassLoader()).forEach(providers::add);
    LOGGER.info("Mule agent: {} module providers found", providers.size());
    // A copy, so the core module gets the provider list separately from the full module list that
    // includes the core module.
    List<Module> modules = new ArrayList<>(providers);
    try {
      modules.add(new AgentCoreModule(deploymentService, schedulerService, toolingService, serviceRepository,
                                      AgentConfigurer.fromEnvironment(), providers));
      // In the production stage Guice creates singletons while the injector is being built, so
      // construction errors surface here.
      injector = Guice.createInjector(Stage.PRODUCTION, modules);
      // Services are initialised in the order the bound set gives them.
      for (MuleAgentService service : injector.getInstance(SERVICES)) {
        if (service instanceof Initialisable) {
          ((Initialisable) service).initialise();
        }
      }
    } catch (IOException | RuntimeException e) {
      // Wraps IOExceptions and runtime exceptions. An InitialisationException thrown by a service
      // passes through unchanged.
      throw new InitialisationException("The agent could not be initialised: " + e.getMessage(), e);
    }
  }

  @Override
  public void start() throws MuleException {
    // All services are started before any transport, so no transport takes a request for a service
    // that has not started.
    for (MuleAgentService service : injector.getInstance(SERVICES)) {
      if (service instanceof Startable) {
        ((Startable) service).start();
      }
    }
    try {
      for (AgentTransport transport : injector.getInstance(TRANSPORTS)) {
        // Disabled transports get none of the three calls.
        if (transport.isEnabled()) {
          transport.initialise();
          transport.start();
          // Incoming requests are enabled last, after the transport has been initialised and
          // started.
          transport.enableIncomingRequests();
        }
      }
    } catch (AgentException e) {
      // The first failure ends the loop, and transports started before it stay started.
      throw new DefaultMuleException("The agent transport could not be started: " + e.getMessage(), e);
    }
    LOGGER.info("Mule agent started");
  }

  @Override
  public void stop() throws MuleException {
    try {
      // Stops transports before services, the reverse of start, so no request arrives at a stopped
      // service.
      for (AgentTransport transport : injector.getInstance(TRANSPORTS)) {
        if (transport.isEnabled()) {
          transport.stop();
        }
      }
    } catch (AgentException e) {
      throw new DefaultMuleException("The agent transport could not be stopped: " + e.getMessage(), e);
    }
    for (MuleAgentService service : injector.getInstance(SERVICES)) {
      if (service instanceof Stoppable) {
        ((Stoppable) service).stop();
      }
    }
  }

  @Override
  public void dispose() {
    if (injector != null) {
      // Every transport is disposed, including those that were disabled and never started.
      injector.getInstance(TRANSPORTS).forEach(AgentTransport::dispose);
    }
  }

  /**
   * The agent's injector, through which its services are reached by their interfaces.
   */
  public Injector getInjector() {
    // Null before initialise, or if initialise failed.
    return injector;
  }
}
