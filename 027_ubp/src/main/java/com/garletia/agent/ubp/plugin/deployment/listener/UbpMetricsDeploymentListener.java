/*
 * Starts pricing metric collection for each application the runtime reports as deployed, and drops
 * that application's sampler when it is undeployed. Construction starts a sampler task manager
 * that samples every registered sampler once a minute, and all deployments share that manager. On
 * each deployment the application is looked up, its statistics are fetched and a per-application
 * copy of the global configuration is built. A subclass turns that copy into a collector registry,
 * and the collector provider builds a collector from the registry and statistics, which is then
 * started.
 */
package com.garletia.agent.ubp.plugin.deployment.listener;

import static com.garletia.agent.ubp.plugin.utils.UbpPluginConstants.APPLICATION_NOT_FOUND_TEMPLATE;
import static com.garletia.agent.ubp.plugin.utils.UbpPluginConstants.INGEST_GROUP;
import static com.garletia.agent.ubp.plugin.utils.UbpPluginConstants.INVOCATION_USAGE_INGEST_GROUP;
import static com.garletia.agent.ubp.plugin.utils.UbpPluginConstants.SAMPLER_NAME;
import static java.lang.String.format;
import static java.lang.Thread.currentThread;

import com.garletia.agent.ubp.plugin.exception.UpbMetricsException;
import com.garletia.agent.ubp.plugin.service.SchedulerPricingMetricsSamplerTaskManager;
import com.garletia.agent.ubp.plugin.stats.retriever.AllStatisticsRetriever;
import com.garletia.agent.ubp.plugin.stats.retriever.DefaultAllStatisticsRetriever;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.core.api.management.stats.AllStatistics;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.collector.PricingStatsCollector;
import org.mule.ubp.meter.api.sampler.PricingSamplerTaskManager;
import org.mule.ubp.meter.commons.pricing.PricingCollectorProvider;

public abstract class UbpMetricsDeploymentListener implements DeploymentListener {
  /**
   * Passed to the manager as the scheduler name, which it suffixes with "-sampler", giving a
   * scheduler named "metrics-sampler-sampler".
   */
  public static final String METRICS_SCHEDULER_THREAD_NAME = "metrics-sampler";

  private final DeploymentService runtimeDeploymentService;
  private final AllStatisticsRetriever allStatisticsRetriever;
  private final PricingCollectorProvider pricingStatsCollectorProvider;
  /**
   * Shared across deployments and only read here; each deployment copies it before adding its own
   * keys.
   */
  private final Map<String, Object> globalConfiguration;
  private final SchedulerPricingMetricsSamplerTaskManager pricingSamplerManager;

  public UbpMetricsDeploymentListener(DeploymentService runtimeDeploymentService,
                                      SchedulerService schedulerService,
                                      AllStatisticsRetriever allStatisticsRetriever,
                                      PricingCollectorProvider pricingStatsCollectorProvider,
                                      Map<String, Object> globalConfiguration) {
    // Builds the default manager with a sampling interval of one minute.
    this(runtimeDeploymentService,
         allStatisticsRetriever,
         pricingStatsCollectorProvider,
         globalConfiguration,
         new SchedulerPricingMetricsSamplerTaskManager(schedulerService,
                                                       METRICS_SCHEDULER_THREAD_NAME,
                                                       1L,
                                                       TimeUnit.MINUTES));

  }

  public UbpMetricsDeploymentListener(DeploymentService runtimeDeploymentService,
                                      AllStatisticsRetriever allStatisticsRetriever,
                                      PricingCollectorProvider pricingStatsCollectorProvider,
                                      Map<String, Object> globalConfiguration,
                                      SchedulerPricingMetricsSamplerTaskManager pricingSamplerManager) {
    this.runtimeDeploymentService = runtimeDeploymentService;
    this.allStatisticsRetriever = allStatisticsRetriever;
    this.pricingStatsCollectorProvider = pricingStatsCollectorProvider;
    this.globalConfiguration = globalConfiguration;
    this.pricingSamplerManager = pricingSamplerManager;
    // Sampling starts as soon as the listener exists, before any application is deployed, so early
    // rounds may find no samplers; a manager passed to two listeners would be scheduled twice.
    this.pricingSamplerManager.startSampling();
  }

  /**
   * Falls back to the default statistics retriever and a new collector provider.
   */
  public UbpMetricsDeploymentListener(DeploymentService runtimeDeploymentService,
                                      SchedulerService schedulerService,
                                      Map<String, Object> globalConfiguration) {
    this(runtimeDeploymentService,
         schedulerService,
         new DefaultAllStatisticsRetriever(),
         new PricingCollectorProvider(),
         globalConfiguration);
  }

  @Override
  public void onDeploymentSuccess(String applicationName) {
    Application application = runtimeDeploymentService.findApplication(applicationName);
    // The exception message is the template filled with the name, so for "orders" it ends in
    // "Application: orders".
    if (application == null) {
      throw new UpbMetricsException(format(APPLICATION_NOT_FOUND_TEMPLATE, applicationName));
    }
    AllStatistics allStatistics = allStatisticsRetriever.getAllStatistics(application);
    // A new map for each deployment keeps application-specific keys out of the shared global
    // configuration.
    Map<String, Object> applicationConfiguration = new HashMap<>();
    applicationConfiguration.putAll(globalConfiguration);
    // These puts run after putAll, so they override any global values under the same keys; for
    // application "orders" the map ends with ingest group "invocation_usage" and sampler name
    // "orders".
    applicationConfiguration.put(INGEST_GROUP, INVOCATION_USAGE_INGEST_GROUP);
    applicationConfiguration.put(SAMPLER_NAME, applicationName);
    // The registry is built first from the shared manager, the application and its configuration,
    // then passed with the statistics to the provider; the returned collector starts at once.
    getPricingStatsCollector(allStatistics, getCollectorRegistry(pricingSamplerManager, application, applicationConfiguration))
        .startCollection();
  }

  private PricingStatsCollector getPricingStatsCollector(AllStatistics allStatistics,
                                                         CollectorRegistry collectorRegistry) {
    // The caller's context class loader is saved so the finally block can restore it.
    ClassLoader tccl = currentThread().getContextClassLoader();
    try {
      // The collector is created with the plugin's class loader as context class loader
      currentThread().setContextClassLoader(this.getClass().getClassLoader());
      return pricingStatsCollectorProvider.pricingStatsCollector(allStatistics, collectorRegistry);
    } finally {
      // Runs even if the provider throws, so the deployment thread does not keep the plugin's
      // class loader as its context class loader.
      currentThread().setContextClassLoader(tccl);
    }
  }

  @Override
  public void onUndeploymentSuccess(String artifactName) {
    // Removes the sampler stored under the artifact name; with the manager shown here, an unknown
    // name changes nothing.
    pricingSamplerManager.removePricingSamplerFor(artifactName);
  }

  /**
   * Subclasses decide how the registry is built; the manager passed is the one this listener
   * started.
   */
  protected abstract CollectorRegistry getCollectorRegistry(PricingSamplerTaskManager samplerTaskManager,
                                                            Application application,
                                                            Map<String, Object> applicationConfiguration);

}
