/*
 * Plugs the agent's application service into the usage-based metrics deployment listener provided
 * by the superclass. The three constructors differ only in where the sampler task manager,
 * statistics retriever and collector provider come from. Each constructor stores the application
 * service. The overridden registry factory later gives that service to every per-application
 * collector registry it creates.
 */
package com.garletia.agent.ubp.plugin.deployment.listener;

import com.garletia.agent.services.ApplicationService;
import com.garletia.agent.ubp.plugin.deployment.listener.registry.MuleAgentBaseCollectorRegistry;
import com.garletia.agent.ubp.plugin.service.SchedulerPricingMetricsSamplerTaskManager;
import com.garletia.agent.ubp.plugin.stats.retriever.AllStatisticsRetriever;
import com.garletia.agent.ubp.plugin.stats.retriever.DefaultAllStatisticsRetriever;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.sampler.PricingSamplerTaskManager;
import org.mule.ubp.meter.commons.pricing.PricingCollectorProvider;

public class MuleAgentUbpMetricsDeploymentListener extends UbpMetricsDeploymentListener {

    ApplicationService applicationService;


    public MuleAgentUbpMetricsDeploymentListener(DeploymentService runtimeDeploymentService, ApplicationService agentApplicationService, SchedulerService schedulerService, AllStatisticsRetriever allStatisticsRetriever,
        PricingCollectorProvider pricingStatsCollectorProvider, Map<String, Object> globalConfiguration) {
        // Creates its own sampler task manager on the given scheduler service, named
        // metrics-sampler, with the values 1 and TimeUnit.MINUTES.
        super(runtimeDeploymentService, allStatisticsRetriever, pricingStatsCollectorProvider, globalConfiguration, new SchedulerPricingMetricsSamplerTaskManager(schedulerService, "metrics-sampler", 1L, TimeUnit.MINUTES));
        this.applicationService = agentApplicationService;
    }

    public MuleAgentUbpMetricsDeploymentListener(DeploymentService runtimeDeploymentService, ApplicationService agentApplicationService, AllStatisticsRetriever allStatisticsRetriever, PricingCollectorProvider pricingStatsCollectorProvider,
        Map<String, Object> globalConfiguration, SchedulerPricingMetricsSamplerTaskManager pricingSamplerManager) {
        // Uses the caller's task manager as it is, so this class makes no scheduler choice of its
        // own.
        super(runtimeDeploymentService, allStatisticsRetriever, pricingStatsCollectorProvider, globalConfiguration, pricingSamplerManager);
        this.applicationService = agentApplicationService;
    }

    public MuleAgentUbpMetricsDeploymentListener(DeploymentService runtimeDeploymentService, ApplicationService agentApplicationService, SchedulerService schedulerService, Map<String, Object> globalConfiguration) {
        // Delegates to a different superclass constructor that takes the scheduler service
        // directly, and supplies a default statistics retriever and a new collector provider.
        super(runtimeDeploymentService, schedulerService, new DefaultAllStatisticsRetriever(), new PricingCollectorProvider(), globalConfiguration);
        this.applicationService = agentApplicationService;
    }

    @Override
    protected CollectorRegistry getCollectorRegistry(PricingSamplerTaskManager pricingSamplerTaskManager, Application application, Map<String, Object> applicationConfiguration) {
        // Keys the registry by the application's artifact name and passes on the given task
        // manager and this listener's application service, so the registry's asset lookups go
        // through the agent service.
        return new MuleAgentBaseCollectorRegistry(application.getArtifactName(), applicationConfiguration, applicationService, pricingSamplerTaskManager);
    }
}
