/*
 * Keeps a message history buffer for each application that has been switched on and ties each
 * buffer to the tracking service. Enabling starts debug tracking and creates the buffer, buffering
 * feeds notifications in, retrieval drains them in chunks, and disabling untracks the application
 * and drops its buffer. A read-write lock guards the map: lookups and buffering take the read
 * lock, while enabling, disabling and the periodic sweep take the write lock. On start, a
 * single-task scheduler periodically disables applications whose buffer has not been polled within
 * the configured threshold. On stop, all remaining applications are disabled.
 */
package com.garletia.agent.services.tryit;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.garletia.agent.configuration.Configurable;
import com.garletia.agent.configuration.Type;
import com.garletia.agent.domain.tracking.AgentTrackingNotification;
import com.garletia.agent.domain.tracking.ReplayLevel;
import com.garletia.agent.domain.tracking.TrackingLevel;
import com.garletia.agent.domain.tryit.MessageHistoryCollectorInternalHandlerNotEnabledException;
import com.garletia.agent.exception.NoSuchApplicationException;
import com.garletia.agent.handlers.InternalMessageHandler;
import com.garletia.agent.services.ConfigurableAgentService;
import com.garletia.agent.services.MessageHistory;
import com.garletia.agent.services.TrackingService;
import com.garletia.agent.services.injector.SchedulerServiceAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Named;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.api.scheduler.SchedulerConfig;
import org.mule.runtime.api.scheduler.SchedulerService;

@Named("mule.agent.messageHistory.service")
@Singleton
public class MuleAgentMessageHistory extends ConfigurableAgentService implements MessageHistory, SchedulerServiceAware {

  private static final Logger LOGGER = LogManager.getLogger(MuleAgentMessageHistory.class);
  /**
   * Reentrant, so the sweep can call disableMessageHistory while it already holds the write lock.
   */
  private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
  private final Lock readLock = readWriteLock.readLock();
  private final Lock writeLock = readWriteLock.writeLock();
  /**
   * Plain HashMap; every read and change below happens while the read or write lock is held.
   */
  private Map<String, MessageHistoryApplication> tryItApplications = new HashMap<>();
  @Inject
  private TrackingService trackingService;
  private InternalMessageHandler<AgentTrackingNotification> agentTrackingNotificationInternalMessageHandler;
  private SchedulerService schedulerService;
  private Scheduler scheduler;

  // No longer used; a non-default value is only reported as ignored on start
  @Configurable("-1")
  @Deprecated
  private int expireAfterAccessApplicationsThreadNumber = -1;


  /**
   * Capacity of each new buffer; it is read only when a buffer is created, so a change affects
   * only applications enabled afterwards.
   */
  @Configurable(value = "100", type = Type.DYNAMIC)
  private int queueSize = 100;

  /**
   * Idle time in seconds, counted from the last poll or from creation, after which the sweep
   * disables an application.
   */
  @Configurable(value = "60", type = Type.DYNAMIC)
  private int expireAfterAccessApplicationsThreshold = 60;

  /**
   * Seconds between sweeps, also used as the initial delay; it is read only when doStart schedules
   * the sweep.
   */
  @Configurable(value = "90", type = Type.DYNAMIC)
  private int expireAfterAccessApplicationFrequency = 90;

  @Override
  public void enableMessageHistory(String applicationName) throws
      MessageHistoryCollectorInternalHandlerNotEnabledException {
    // Fails before taking the lock or tracking anything if the history handler is absent or
    // disabled.
    checkTryItInternalIsEnabled();
    writeLock.lock();
    try {
      // Tracking is requested even if the application is already enabled; putIfAbsent then keeps
      // the existing buffer and its contents instead of replacing them.
      trackingService.track(applicationName, TrackingLevel.DEBUG, ReplayLevel.NONE, false, false, true);
      tryItApplications.putIfAbsent(applicationName, new MessageHistoryApplication(queueSize));
    } finally {
      writeLock.unlock();
    }
  }

  private void checkTryItInternalIsEnabled() {
    if (agentTrackingNotificationInternalMessageHandler == null) {
      throw new MessageHistoryCollectorInternalHandlerNotEnabledException(
          "mule.agent.tracking.handler.messageHistory is not present");
    }
    if (!agentTrackingNotificationInternalMessageHandler.isEnabled()) {
      throw new MessageHistoryCollectorInternalHandlerNotEnabledException(
          "mule.agent.tracking.handler.messageHistory should be enabled in order to use this service");
    }
  }

  @Override
  public List<AgentTrackingNotification> retrieveNotifications(String applicationName, int chunkSize) {

    readLock.lock();
    try {
      // Several callers may poll at once under the read lock; the buffer's synchronized queue
      // serializes the individual polls.
      MessageHistoryApplication messageHistoryApplication = tryItApplications.get(applicationName);
      if (messageHistoryApplication == null) {
        // Unknown or already disabled applications, including auto-disabled ones, fail here
        // instead of returning an empty list.
        throw new NoSuchApplicationException("No application found for applicationName: " + applicationName);
      }
      return messageHistoryApplication.pollNotifications(chunkSize);
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public void disableMessageHistory(String applicationName) {
    writeLock.lock();
    try {
      // Untracking runs even when no buffer exists for the name; the remove is then a no-op.
      trackingService.untrack(applicationName);
      tryItApplications.remove(applicationName);
    } finally {
      writeLock.unlock();
    }
  }

  @Override
  public void bufferAgentTrackingNotifications(String applicationName,
                                               List<AgentTrackingNotification> agentTrackingNotifications) {

    readLock.lock();
    try {
      // Notifications for applications that are not enabled are discarded without error.
      if (tryItApplications.containsKey(applicationName)) {
        MessageHistoryApplication messageHistoryApplication = tryItApplications.get(applicationName);
        messageHistoryApplication.addNotifications(agentTrackingNotifications);
      }
    } finally {
      readLock.unlock();
    }
  }

  @Override
  public List<InternalMessageHandler> getInternalHandlers() {
    // Returns a fresh empty list, so this service registers no internal handlers itself; the
    // history handler is bound separately in the Guice module.
    return new ArrayList<>();
  }

  @Override
  protected void doStart() throws MuleException {

    // The default is -1; any other value is only logged.
    if (expireAfterAccessApplicationsThreadNumber != -1) {
      LOGGER.info("Ignored property configuration expireAfterAccessApplicationsThreadNumber");
    }

    // Allows one concurrent task, so sweeps never overlap.
    scheduler =
        schedulerService.customScheduler(SchedulerConfig.config().withName("MessageHistoryAutoDisable").withPrefix("MuleAgent")
            .withShutdownTimeout(100, TimeUnit.MILLISECONDS).withMaxConcurrentTasks(1));

    // With the defaults, the first sweep runs 90 s after start and each later one 90 s after the
    // previous sweep finishes. An application last polled 61 s ago exceeds 60 000 ms and is
    // disabled; one polled 59 s ago survives until a later sweep.
    scheduler.scheduleWithFixedDelay(() -> {
      writeLock.lock();
      try {
        // Iterates over a copy of the keys because disableMessageHistory removes entries from the
        // map during the loop, which would break iteration over the live key set.
        new ArrayList<>(tryItApplications.keySet()).stream().forEach(applicationName -> {
          try {
            MessageHistoryApplication messageHistoryApplication = tryItApplications.get(applicationName);
            if (System.currentTimeMillis() - messageHistoryApplication.getHeartBeatTime() >
                TimeUnit.SECONDS.toMillis(expireAfterAccessApplicationsThreshold)) {
              // Called while the write lock is held; it takes the lock again reentrantly.
              disableMessageHistory(applicationName);
              LOGGER.warn("Application: {} auto-disabled from try", applicationName);
            }
          } catch (Exception e) {
            LOGGER.warn("Error while disabling for message history application: {}", applicationName);
          }
        });
      } finally {
        writeLock.unlock();
      }
    }, expireAfterAccessApplicationFrequency, expireAfterAccessApplicationFrequency, TimeUnit.SECONDS);
  }

  @Override
  protected void doStop() throws MuleException {

    ArrayList<String> applicationNames;
    // The read lock waits for any running sweep to release the write lock, so the snapshot
    // includes that sweep's removals.
    readLock.lock();
    try {
      applicationNames = new ArrayList<>(tryItApplications.keySet());
      if (scheduler != null) {
        scheduler.stop();
      }
    } finally {
      readLock.unlock();
    }
    if (applicationNames != null) {
      applicationNames.stream().forEach(applicationName -> {
        // Each disable takes the write lock on its own after the read lock is released; a held
        // read lock cannot be upgraded to the write lock, so this must run outside the block
        // above.
        disableMessageHistory(applicationName);
      });
    }
  }

  @Inject
  public void setAgentTrackingNotificationInternalMessageHandler(@Named(
      "mule.agent.tracking.handler.messageHistory") InternalMessageHandler<AgentTrackingNotification> agentTrackingNotificationInternalMessageHandler) {
    // Must be injected before enableMessageHistory is used; a null handler makes enabling fail.
    this.agentTrackingNotificationInternalMessageHandler = agentTrackingNotificationInternalMessageHandler;
  }

  @Override
  public void setSchedulerService(SchedulerService schedulerService) {
    // Must be set before doStart, which builds the sweep scheduler from it.
    this.schedulerService = schedulerService;
  }
}
