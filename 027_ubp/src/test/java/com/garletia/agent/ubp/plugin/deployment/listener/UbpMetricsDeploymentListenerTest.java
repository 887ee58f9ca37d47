/*
 * Runs the UbpMetricsDeploymentListener in a MuleContainer with a sampler manager on the
 * container's scheduler service, sampling every 20 ms. The listener receives a statistics lookup,
 * a pricing collector provider, global settings and the manager, and builds a
 * BaseCollectorRegistry for each application. RecordingTasks, a sampler task factory, hands each
 * task it creates to the registry's manager and reports through the static queues. The test polls
 * those queues to see the collector start, the event count reach 3 and sampling end after
 * undeploy.
 */
package com.garletia.agent.ubp.plugin.deployment.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.garletia.agent.ubp.plugin.deployment.listener.registry.BaseCollectorRegistry;
import com.garletia.agent.ubp.plugin.service.SchedulerPricingMetricsSamplerTaskManager;
import com.garletia.agent.ubp.plugin.utils.UbpPluginConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.metrics.api.instrument.LongCounter;
import org.mule.metrics.api.instrument.LongGauge;
import org.mule.metrics.api.instrument.LongUpDownCounter;
import org.mule.runtime.core.api.management.stats.AllStatistics;
import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.ubp.meter.api.collector.CollectorRegistry;
import org.mule.ubp.meter.api.sampler.PricingSamplerTask;
import org.mule.ubp.meter.api.sampler.PricingSamplerTaskFactory;
import org.mule.ubp.meter.api.sampler.PricingSamplerTaskManager;
import org.mule.runtime.standin.MuleContainer;

/**
 * An application deployed in the runtime gets a pricing collector of its processed events, with its
 * own settings over the global ones; the shared sampler samples it on its schedule until the
 * application is undeployed.
 */
class UbpMetricsDeploymentListenerTest {

  /** What the sampler tasks saw: the registry of each collector started, then the sampled values. */
  static final BlockingQueue<CollectorRegistry> STARTED = new LinkedBlockingQueue<>();
  /**
   * Static so the factory, which holds no test instance, can reach them; unbounded, so adding from
   * the sampler thread never blocks.
   */
  static final BlockingQueue<Long> SAMPLED = new LinkedBlockingQueue<>();

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private SchedulerPricingMetricsSamplerTaskManager sampler;

  @AfterEach
  void stop() {
    // Stops the manager's sampling before the container whose scheduler service runs it.
    sampler.stopSampling();
    container.stop();
  }

  @Test
  void samplesTheProcessedEventsOfEachDeployedApplication() throws Exception {
    container = new MuleContainer(muleHome.toFile());
    container.start();
    sampler = new SchedulerPricingMetricsSamplerTaskManager(container.getSchedulerService(), "metrics", 20L, TimeUnit.MILLISECONDS);
    // The global ingest group is global, but the registry below reports the invocation usage group
    // instead, while the global endpoint passes through unchanged.
    Map<String, Object> global = Map.of("ingestion.endpoint", "http://127.0.0.1:1/ingest", UbpPluginConstants.INGEST_GROUP, "global");
    container.getDeploymentService().addDeploymentListener(new UbpMetricsDeploymentListener(container.getDeploymentService(),
        app -> app.getRegistry().lookupByType(AllStatistics.class).get(), new org.mule.ubp.meter.commons.pricing.PricingCollectorProvider(),
        global, sampler) {

      @Override
      protected CollectorRegistry getCollectorRegistry(PricingSamplerTaskManager manager, Application application,
                                                       Map<String, Object> configuration) {
        return new BaseCollectorRegistry(application.getArtifactName(), configuration, manager);
      }
    });

    container.getDeploymentService().deploy(Files.createDirectories(muleHome.resolve("orders")).toUri());
    Application orders = container.getDeploymentService().findApplication("orders");
    // Three received events, the value the sampled counter has to reach.
    for (int i = 0; i < 3; i++) {
      orders.getRegistry().lookupByType(AllStatistics.class).get().getApplicationStatistics().incReceivedEvents();
    }

    // Waits up to 5 seconds for a task to be created; null means none was, and the next assert
    // fails.
    CollectorRegistry registry = STARTED.poll(5, TimeUnit.SECONDS);
    assertNotNull(registry);
    assertEquals("orders", registry.get(UbpPluginConstants.APPLICATION_NAME));
    assertEquals(UbpPluginConstants.INVOCATION_USAGE_INGEST_GROUP, registry.get(UbpPluginConstants.INGEST_GROUP));
    assertEquals("http://127.0.0.1:1/ingest", registry.get("ingestion.endpoint"));
    Long sampled;
    // Early samples may read 0 to 2 before the increments show; the loop stops at the first value
    // of at least 3 or after a 5-second silence, and only exactly 3 passes.
    do {
      sampled = SAMPLED.poll(5, TimeUnit.SECONDS);
    } while (sampled != null && sampled < 3);
    assertEquals(3L, sampled);

    container.getDeploymentService().undeploy("orders");
    // Lets samples already in flight land (three 20 ms periods), discards them, then waits five
    // more periods; any value arriving then means sampling went on after undeploy.
    Thread.sleep(60);
    SAMPLED.clear();
    Thread.sleep(100);
    assertEquals(Collections.emptyList(), java.util.List.copyOf(SAMPLED));
  }

  /** The metering host's side: a task that samples the collector's counter, given to its manager. */
  public static class RecordingTasks implements PricingSamplerTaskFactory {

    @Override
    public PricingSamplerTask create(CollectorRegistry registry) {
      PricingSamplerTask task = new PricingSamplerTask() {

        // Set by registerForSampling; sample reads its current value.
        private LongCounter counter;

        @Override
        public void sample() {
          SAMPLED.add(counter.getValueAsLong());
        }

        @Override
        public void registerForSampling(LongCounter longCounter) {
          counter = longCounter;
        }

        // Gauges and up-down counters are ignored; only the counter is recorded.
        @Override
        public void registerForSampling(LongGauge longGauge) {}

        @Override
        public void registerForSampling(LongUpDownCounter longUpDownCounter) {}

        @Override
        public void dispose() {}
      };
      ((BaseCollectorRegistry) registry).getPricingSamplerManager().addPricingSampler((String) registry.get("sampler_name"), task);
      // Recorded only after the task is handed to the registry's manager under the registry's
      // sampler_name, so a registry in STARTED already has its task added.
      STARTED.add(registry);
      return task;
    }
  }
}
