/*
 * Relays analytics HTTP events from two queues, looked up in an application registry, to the
 * injected internal handlers in batches. Registering the deployment listener in
 * setDeploymentService is what lets onArtifactInitialised find the queues. Consumers start either
 * from doStart, if both queues are already known, or from the listener on first initialisation
 * while the service is enabled. Two periodic tasks then share a two-thread scheduled pool, and
 * doStop shuts it down and clears the consumers so a later start can rebuild them.
 */
package com.garletia.agent.service.gw;

import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.mule.runtime.gw.api.analytics.AnalyticsHttpEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.module.deployment.api.DeploymentListener;
import org.mule.runtime.module.deployment.api.DeploymentService;
import org.mule.runtime.module.deployment.api.DeploymentServiceAware;

@Named("mule.agent.gw.http.service")
@Singleton
public class AgentGwHttpMetricService extends ConfigurableAgentService implements DeploymentServiceAware {

    private static final Logger LOGGER = LogManager.getLogger(AgentGwHttpMetricService.class);
    static final String ANALYTICS_QUEUE_NAME = "_analyticsQueue";
    static final String ANALYTICS_POLICY_VIOLATION_QUEUE_NAME =
        "_analyticsPolicyViolationQueue";

    /**
     * Also the fallback that doStart applies when the configured batch size is zero or negative.
     */
    static final String POLL_BATCH_SIZE_DEFAULT = "50000";

    @Inject
    List<InternalMessageHandler<AnalyticsHttpEvent>> internalHandlers;
    private DeploymentService deploymentService;
    private ClassLoader originalClassLoader;
    /**
     * Created eagerly so setDeploymentService can register it right away.
     */
    private AgentGWDeploymentListener deploymentListener = new AgentGWDeploymentListener();

    @Configurable(type = Type.DYNAMIC, value = "5", description = "Frequency used to publish information, by default 5 seconds")
    Integer pollingFrequency;

    @Configurable(type = Type.DYNAMIC, value = "SECONDS", description = "Time unit for the frequency, by default seconds")
    TimeUnit frequencyTimeUnit;

    /**
     * Caps how many events one run takes from its queue.
     */
    @Configurable(type = Type.DYNAMIC, value = POLL_BATCH_SIZE_DEFAULT, description = "Batch poll size for event queue retrieval")
    long pollBatchSize;

    private ScheduledExecutorService executor;
    /**
     * Filled from the registry and left null when the lookup finds nothing.
     */
    private Queue analyticsQueue;
    private Queue policyViolationQueue;
    private AnalyticsConsumerRunnable analyticsConsumer;
    private AnalyticsConsumerRunnable policyConsumer;

    @Override
    protected void doStart() throws MuleException {
        // Existing consumers mean the pool is already running; doStop nulls both so a restart can
        // rebuild them.
        if (analyticsConsumer == null && policyConsumer == null) {
            // For example, a configured 0 or -3 becomes 50000.
            if (pollBatchSize <= 0) {
                LOGGER.warn("Minimum value for batch size is 1, value specified was {}, setting will be defaulted to {}",
                            pollBatchSize, POLL_BATCH_SIZE_DEFAULT);

                pollBatchSize = Long.parseLong(POLL_BATCH_SIZE_DEFAULT);
            }

            // Saved so the listener can schedule consumers under this loader rather than under the
            // notifying artifact's loader.
            this.setOriginalClassLoader(Thread.currentThread().getContextClassLoader());
            LOGGER.info("DoStart (before runConsumers) - ClassLoader: {} ", getOriginalClassLoader());
            this.runConsumers();
        }
    }

    @Override
    protected void doStop() throws MuleException {
        // Shutdown cancels future periodic runs; a run already in progress finishes.
        if (this.executor != null) {
            this.executor.shutdown();
        }
        this.analyticsConsumer = null;
        this.policyConsumer = null;
    }

    public List<InternalMessageHandler> getInternalHandlers() {
        // Callers get a new list, so changing it leaves the injected list untouched.
        return new ArrayList<>(this.internalHandlers);
    }

    @Override
    public void setDeploymentService(DeploymentService deploymentService) {
        this.deploymentService = deploymentService;
        // With no deployment service the listener is never registered, so the queues are never
        // found and nothing runs.
        if (this.deploymentService != null) {
            this.deploymentService.addDeploymentListener(deploymentListener);
        }
    }

    /**
     * A null loader leaves the thread's current loader in place and only logs an error.
     */
    private void setContextClassLoader(ClassLoader classLoader) {
        if (classLoader != null) {
            Thread.currentThread().setContextClassLoader(classLoader);
        } else {
            LOGGER.error("setContextClassLoader - ClassLoader: {}. Could not switch ClassLoader is null. ",
                         Thread.currentThread().getContextClassLoader());
        }
    }

    private void setOriginalClassLoader(ClassLoader originalClassLoader) {
        this.originalClassLoader = originalClassLoader;
    }

    public ClassLoader getOriginalClassLoader() {
        return originalClassLoader;
    }

    private void runConsumers() {
        // Both queues must be known; otherwise nothing is scheduled and consumers stay null, so a
        // later start or notification can try again.
        if (this.analyticsQueue != null && this.policyViolationQueue != null) {

            LOGGER.info("RunConsumers - ClassLoader: {} ",
                        Thread.currentThread().getContextClassLoader());

            // Pool threads created here inherit this thread's context class loader, which is why
            // callers set it first.
            this.executor = Executors.newScheduledThreadPool(2);
            this.analyticsConsumer = new AnalyticsConsumerRunnable(analyticsQueue);
            this.policyConsumer = new AnalyticsConsumerRunnable(policyViolationQueue);

            // Initial delay 0: with 5 SECONDS, runs start at 0, 5, 10 s; a run that overruns
            // delays the next instead of overlapping it.
            this.executor.scheduleAtFixedRate(this.analyticsConsumer, 0, this.pollingFrequency, this.frequencyTimeUnit);
            this.executor.scheduleAtFixedRate(this.policyConsumer, 0, this.pollingFrequency, this.frequencyTimeUnit);
        }
    }

    private class AnalyticsConsumerRunnable implements Runnable {

        private Queue<AnalyticsHttpEvent> queue;


        private AnalyticsConsumerRunnable(Queue<AnalyticsHttpEvent> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            if (queue.isEmpty()) {
                LOGGER.trace("Analytics event queue is empty, skipping run.");
                return;
            }

            // When no handler is enabled, events stay queued instead of being drained and lost.
            boolean anyEnabled =
                    CollectionUtils.exists(AgentGwHttpMetricService.this.internalHandlers, o -> ((InternalMessageHandler) o).isEnabled());

            if (!anyEnabled) {
                LOGGER.debug("Skipping the Analytics event queue consumption since there is no Internal Handler enabled for relay.");
                return;
            }

            List<AnalyticsHttpEvent> events = new ArrayList<>();

            // With 120000 queued and batch 50000, successive runs take 50000, 50000, then 20000;
            // the peek check stops early on an empty queue.
            while (events.size() < pollBatchSize && queue.peek() != null) {
                AnalyticsHttpEvent event = queue.poll();
                events.add(event);
            }

            LOGGER.trace("Attempting to send {} events to Internal Handlers. ClassLoader: {} .",
                         Long.toString(events.size()),
                         Thread.currentThread().getContextClassLoader());

            // Each enabled handler gets the whole batch in list order. An exception ends that
            // handler's remaining events but not the next handler's, and failed events are not
            // requeued.
            for (InternalMessageHandler<AnalyticsHttpEvent> handler : internalHandlers) {
                if (handler.isEnabled()) {
                    LOGGER.trace("Sending events {} to the {} Internal Handler. ", events.size(), handler);
                    try {
                        for (AnalyticsHttpEvent queuedEvent : events) {
                            handler.handle(queuedEvent);
                        }
                    } catch (Exception e) {
                        LOGGER.warn("There was an error sending to the the events to the Internal Handler {}. ClassLoader: {}", handler,
                                    Thread.currentThread().getContextClassLoader());
                        LOGGER.debug(e);
                    }
                }
            }
        }
    }

    @Override
    public boolean isEnabledByDefault() {
        // The service stays off unless configuration enables it.
        return false;
    }

    /**
     * Listens for Application deployment to be notified with more finer granularity of the Application's initialization so
     * we have the Analytics Implementation Queues.
     */
    private class AgentGWDeploymentListener implements DeploymentListener {


        @Override
        public void onArtifactInitialised(String artifactName, Registry registry) {
            // Lookups happen only while both queues are unset; once either is set, later
            // notifications do nothing.
            if (AgentGwHttpMetricService.this.analyticsQueue == null && AgentGwHttpMetricService.this.policyViolationQueue == null) {

                // orElseGet returning null keeps the field null when the name is not registered.
                AgentGwHttpMetricService.this.analyticsQueue = (Queue) registry.lookupByName(ANALYTICS_QUEUE_NAME).orElseGet(() -> {
                    LOGGER.debug("Analytics Queue null on artifact initialised notification for application {}.", artifactName);
                    return null;
                });
                AgentGwHttpMetricService.this.policyViolationQueue =
                        (Queue) registry.lookupByName(ANALYTICS_POLICY_VIOLATION_QUEUE_NAME).orElseGet(() -> {
                            LOGGER.debug("Analytics Policy Violation Queue null on artifact initialised notification for application {}.",
                                         artifactName);
                            return null;
                        });

                // Only run the consumers the first time it is called, subsequent Domain deployments do not modify
                if (AgentGwHttpMetricService.this.isEnabled()) {
                    // keep current class loader, we don't know from which Application / Domain this was run from.
                    ClassLoader onArtifactInitialisedClassLoader = Thread.currentThread().getContextClassLoader();
                    // Schedules under the loader saved in doStart, then restores the artifact's
                    // loader so the notifying thread is unchanged. If doStart never ran, the saved
                    // loader is null and the switch is skipped.
                    setContextClassLoader(getOriginalClassLoader());
                    AgentGwHttpMetricService.this.runConsumers();
                    setContextClassLoader(onArtifactInitialisedClassLoader);
                }
            }
        }

    }


}
