/*
 * Keeps a set of named pricing sampler tasks and runs all of them on one scheduler at a fixed
 * rate. Deployment code adds and removes tasks by name while a scheduled round goes through the
 * current set. Nothing is sampled until startSampling is called, and stopSampling shuts the
 * scheduler down.
 */
package com.garletia.agent.ubp.plugin.service;

import static org.mule.runtime.api.scheduler.SchedulerConfig.config;
import static org.slf4j.LoggerFactory.getLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.ubp.meter.api.sampler.PricingSamplerTask;
import org.mule.ubp.meter.api.sampler.PricingSamplerTaskManager;
import org.slf4j.Logger;

public class SchedulerPricingMetricsSamplerTaskManager implements PricingSamplerTaskManager {
  public static final String SAMPLER_SUFFIX = "-sampler";
  private static final String ERROR_SAMPLING_INSTRUMENTS = "Error while trying to sample instruments.";
  private static final Logger LOGGER = getLogger(SchedulerPricingMetricsSamplerTaskManager.class);
  /**
   * Concurrent so that adds and removes from other threads can happen while a round iterates;
   * adding under an existing name replaces the earlier task.
   */
  final Map<String, PricingSamplerTask> pricingSamplers = new ConcurrentHashMap<>();
  private final Scheduler scheduler;
  private final TimeUnit timeUnit;
  private final Long interval;

  public SchedulerPricingMetricsSamplerTaskManager(SchedulerService schedulerService,
                                                   String name,
                                                   Long interval,
                                                   TimeUnit timeUnit) {
    this.interval = interval;
    this.timeUnit = timeUnit;
    // Limited to one task at a time, so rounds never overlap; a name of "core-counter" gives a
    // scheduler named "core-counter-sampler".
    this.scheduler = schedulerService.customScheduler(config().withMaxConcurrentTasks(1)
        .withWaitAllowed(true).withName(name + SAMPLER_SUFFIX), 10_000);
  }


  @Override
  public void addPricingSampler(String name, PricingSamplerTask pricingSamplerTask) {
    pricingSamplers.put(name, pricingSamplerTask);
  }

  @Override
  public void removePricingSamplerFor(String artifactName) {
    pricingSamplers.remove(artifactName);
  }

  @Override
  public void startSampling() {
    // With an initial delay of zero the first round runs at once, then once per interval.
    scheduler.scheduleAtFixedRate(this::sampleAll, 0L, interval, timeUnit);
  }

  void sampleAll() {
    try {
      LOGGER.debug("Sampling task started.");
      pricingSamplers.values().forEach(PricingSamplerTask::sample);
    } catch (Exception e) {
      // Catching here keeps the fixed-rate schedule alive, because a run that throws would stop
      // later runs; a sampler that throws still skips the remaining samplers for that round.
      LOGGER.error(ERROR_SAMPLING_INSTRUMENTS, e);
    }
  }

  @Override
  public void stopSampling() {
    scheduler.shutdown();
  }
}
