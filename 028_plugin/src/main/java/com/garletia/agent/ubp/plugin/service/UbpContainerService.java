/*
 * Agent service that, when enabled, starts an hourly core-count sampling and listens to
 * application deployments. The enablement resolver decides isEnabled from the agent service state,
 * the metric ingestion settings and the hybrid check. doStart runs the start action, by default
 * triggerCollection, which builds one shared configuration map and hands it to the collector
 * registry and the deployment listener. doStop removes the listener and stops sampling, and only
 * touches what the start actually created.
 */
package com.garletia.agent.ubp.plugin.service;

import com.google.inject.Singleton;
import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.configuration.common.SecurityConfiguration;
import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.AdministrationService;
import com.garletia.agent.services.ApplicationService;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.EncryptionService;
import com.garletia.agent.services.injector.SchedulerServiceAware;
import com.garletia.agent.ubp.plugin.deployment.listener.MuleAgentUbpMetricsDeploymentListener;
import com.garletia.agent.ubp.plugin.deployment.listener.UbpMetricsDeploymentListener;
import com.garletia.agent.ubp.plugin.deployment.listener.registry.MuleAgentBaseCollectorRegistry;
import com.garletia.agent.ubp.plugin.service.configuration.EnvironmentConfiguration;
import com.garletia.agent.ubp.plugin.service.configuration.IngestionConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;
import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.collector.PricingStatsCollector;
import org.mule.ubp.meter.commons.cores.CoreCountCollectorProvider;

@Singleton
@Named("mule.agent.ubp.container.service")
public class UbpContainerService extends ConfigurableAgentService implements DeploymentServiceAware, SchedulerServiceAware {

  /**
   * Used both as the "sampler_name" configuration value and as the scheduled task's name.
   */
  public static final String CORE_COUNTER_SAMPLER_NAME = "core-counter";

  @Configurable(type = Type.DYNAMIC, value = "{}") private IngestionConfiguration ingestionConfiguration;

  @Configurable("{}") private SecurityConfiguration security;

  @Configurable("{}") private MetricIngestion metricIngestion;

  @Inject private EncryptionService encryptionService;

  @Inject private AdministrationService administrationService;

  @Inject private ApplicationService agentApplicationService;

  private DeploymentService runtimeDeploymentService;

  private UbpMetricsDeploymentListener ubpMetricsDeploymentListener;

  private SchedulerService schedulerService;

  private SchedulerPricingMetricsSamplerTaskManager pricingSamplerManager;

  /**
   * Action that doStart runs when enabled; the second constructor lets it be replaced.
   */
  private Runnable startMethod;

  private MetricIngestionConfigurableAgentServiceEnablementResolver metricIngestionConfigurableAgentServiceEnablementResolver;

  public UbpContainerService() {
    startMethod = this::triggerCollection;
    metricIngestionConfigurableAgentServiceEnablementResolver = new DefaultMetricIngestionConfigurableAgentServiceEnablementResolver();
  }

  public UbpContainerService(Runnable startMethod,
                             MetricIngestionConfigurableAgentServiceEnablementResolver metricIngestionConfigurableAgentServiceEnablementResolver) {
    this.startMethod = startMethod;
    this.metricIngestionConfigurableAgentServiceEnablementResolver = metricIngestionConfigurableAgentServiceEnablementResolver;
  }

  @Override
  protected void doStart() {

    // Nothing is created when disabled, which is why doStop checks its fields for null.
    if (isEnabled()) {
      startMethod.run();
    }
  }

  /**
   * Needs setSchedulerService and setDeploymentService to have been called first, since both are
   * used without checks.
   */
  private void triggerCollection() {
    Map<String, Object> globalConfiguration = resolveGlobalConfiguration();
    // The same map instance is passed to the registry and to the listener, so this entry is
    // visible to both.
    globalConfiguration.put("sampler_name", CORE_COUNTER_SAMPLER_NAME);
    // Samples once per hour under the core counter name.
    pricingSamplerManager = new SchedulerPricingMetricsSamplerTaskManager(
                                                                          this.schedulerService,
                                                                          CORE_COUNTER_SAMPLER_NAME,
                                                                          1L,
                                                                          TimeUnit.HOURS);
    CollectorRegistry collectorRegistry =
        new MuleAgentBaseCollectorRegistry(globalConfiguration, agentApplicationService, pricingSamplerManager);
    PricingStatsCollector coreCounterCollector = getCoreCounterCollectorProvider(collectorRegistry);
    // The collector is started before sampling starts, so it registers its instruments with the
    // registry before the first scheduled sample.
    coreCounterCollector.startCollection();
    pricingSamplerManager.startSampling();

    ubpMetricsDeploymentListener =
        new MuleAgentUbpMetricsDeploymentListener(runtimeDeploymentService,
                                                  agentApplicationService,
                                                  schedulerService,
                                                  globalConfiguration);
    // The listener is registered last, after sampling has started.
    runtimeDeploymentService.addDeploymentListener(ubpMetricsDeploymentListener);
  }

  @Override
  protected void doStop() {
    // Null when triggerCollection never ran, for example when the service was disabled at start.
    if (ubpMetricsDeploymentListener != null) {
      runtimeDeploymentService.removeDeploymentListener(ubpMetricsDeploymentListener);
    }
    if (pricingSamplerManager != null) {
      pricingSamplerManager.stopSampling();
    }
  }

  @Override
  public void enable(boolean state) throws AgentEnableOperationException {}

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    return Collections.emptyList();
  }

  @Override
  public void setDeploymentService(DeploymentService deploymentService) {
    this.runtimeDeploymentService = deploymentService;

  }

  @Override
  public void setSchedulerService(SchedulerService schedulerService) {
    this.schedulerService = schedulerService;

  }

  @Override
  public boolean isEnabled() {
    // The parent state is passed as a supplier, so the default resolver reads it first and skips
    // the other checks when it is false.
    return metricIngestionConfigurableAgentServiceEnablementResolver.componentEnabled(metricIngestion, () -> super.isEnabled());
  }

  private Map<String, Object> resolveGlobalConfiguration() {
    Map<String, Object> globalConfiguration = new HashMap<>();

    // Ingestion values go in first, so environment values with the same keys overwrite them, and
    // the fixed ingest group written afterwards overwrites both.
    Map<String, Object> ingestionConfigurationMap = ingestionConfiguration.toMap(security, metricIngestion, encryptionService);
    globalConfiguration.putAll(ingestionConfigurationMap);

    EnvironmentConfiguration environmentConfiguration = new EnvironmentConfiguration(administrationService);
    globalConfiguration.putAll(environmentConfiguration.toMap());
    globalConfiguration.put("mulesoft.ingest.group", "hsa_core_count");

    return globalConfiguration;
  }

  private PricingStatsCollector getCoreCounterCollectorProvider(CollectorRegistry collectorRegistry) {
    ClassLoader tccl = Thread.currentThread().getContextClassLoader();
    try {
      // The core count provider is created and run with this class's loader as context loader, and
      // the caller's loader is restored afterwards even if it throws.
      Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
      return new CoreCountCollectorProvider().get(collectorRegistry);
    } finally {
      Thread.currentThread().setContextClassLoader(tccl);
    }
  }

}
