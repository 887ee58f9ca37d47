/*
 * Holds per-topic streaming progress in a concurrent in-memory map and copies the whole map to a
 * persistent store. Each value is stamped with the millisecond time it was written. A topic's
 * highest processed event id is one ExpirableKey, and its failed events are a sorted
 * ConcurrentSkipListSet of ExpirableKeyWithPrev. The constructor restores the map from the general
 * key, falling back to the backup key. It then drops expired data and schedules two repeating
 * tasks: persist and cleanUp. Public methods and both tasks share the map concurrently. dispose
 * stops the tasks, then runs a last cleanup and persist.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;
import static org.mule.runtime.api.scheduler.SchedulerConfig.config;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLogger.TraceKeywords;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.runtime.api.scheduler.Scheduler;
import org.mule.runtime.api.scheduler.SchedulerService;
import org.mule.runtime.api.store.ObjectStoreException;

/**
 * In memory storage with expiration that backups all objects to the ObjectStore asynchronously every PERSIST_INTERVAL time
 */
public class InMemoryStorageWithExpiration implements StreamingObjectStore {

  private final static ConnectorLogger logger = ConnectorLoggerImpl.newInstance(InMemoryStorageWithExpiration.class);
  public static final String SCHEDULER_NAME = "InMemoryStorageWithExpirationScheduler";

  /**
   * Labels for the diagnostic maps passed to the logger; they play no part in the stored keys.
   */
  private static final String SYNC_INTERVAL = "syncInterval";
  private static final String GENERAL_KEY = "generalKey";
  private static final String BACKUP_KEY = "backupKey";
  private static final String KEY = "key";
  private static final String VALUE = "value";
  private static final String PREV = "prev";
  private static final String RESULT = "result";

  private static final String AN_EXCEPTION_HAS_OCCURRED = "an exception has occurred";
  private static final String EMPTY_MESSAGE = "empty";

  /**
   * Source of the map at construction and destination of every persist run.
   */
  private final SynchronizedObjectStore persistentObjectStore;
  private final String generalKey;
  private final ObjectStoreRetryStrategy retryStrategy;
  private final String backupKey;
  /**
   * Keys come from getTwoPartStoreKey. Values are either an ExpirableKey or a
   * ConcurrentSkipListSet of ExpirableKeyWithPrev, and cleanUp relies on those two shapes. Caller
   * threads and the scheduled tasks read and write this map at the same time, so it and its sets
   * are concurrent collections.
   */
  private final ConcurrentHashMap<String, Serializable> data;
  private final Scheduler scheduler;
  private final ScheduledFuture<?> persistenceScheduledFuture;
  private final ScheduledFuture<?> expirationScheduledFuture;
  /**
   * Millisecond clock used both to stamp new entries and to judge expiry, so both use the same
   * time base.
   */
  private final Supplier<Long> timeSupplier;

  /**
   * Creates an InMemoryObjectStore backed by a persistent ObjectStore which backups data every <tt>PERSIST_INTERVAL</tt> seconds
   *
   * @param persistentObjectStore Persistent Object Store
   * @param schedulerService scheduler service
   * @param generalKey key used to store values
   */
  public InMemoryStorageWithExpiration(SynchronizedObjectStore persistentObjectStore,
                                       SchedulerService schedulerService,
                                       String generalKey,
                                       ObjectStoreRetryStrategy retryStrategy) {
    // Uses wall-clock epoch milliseconds; the other constructor lets the clock be supplied.
    this(persistentObjectStore, schedulerService, generalKey, () -> Instant.now().toEpochMilli(), retryStrategy);
  }

  /**
   * Creates an InMemoryObjectStore backed by a persistent ObjectStore which backups data every <tt>PERSIST_INTERVAL</tt> seconds
   *
   * @param persistentObjectStore Persistent Object Store
   * @param schedulerService scheduler service
   * @param generalKey key used to store values
   * @param timeSupplier time supplier returns time in millis
   */
  public InMemoryStorageWithExpiration(SynchronizedObjectStore persistentObjectStore,
                                       SchedulerService schedulerService,
                                       String generalKey,
                                       Supplier<Long> timeSupplier,
                                       ObjectStoreRetryStrategy retryStrategy) {
    this.persistentObjectStore = persistentObjectStore;
    this.generalKey = generalKey;
    this.retryStrategy = retryStrategy;
    // For example, a generalKey of "store" gives the backup key "store_BACKUP".
    this.backupKey = StreamingObjectStore.getBackupKey(generalKey);

    this.timeSupplier = timeSupplier;
    // Loading must come before cleanUp and before the tasks are scheduled, because both read this
    // map.
    this.data = loadFromPersistentObjectStore();

    // cleanup old entries on startup
    cleanUp();

    this.scheduler = schedulerService
      .cpuLightScheduler(config()
                           .withName(SCHEDULER_NAME));

    // The first run starts one interval after construction. With PERSIST_INTERVAL at 1, the map is
    // written about once per second.
    this.persistenceScheduledFuture = scheduler.scheduleAtFixedRate(this::persist, PERSIST_INTERVAL,
                                                                    PERSIST_INTERVAL, TimeUnit.SECONDS);
    // CLEANUP_INTERVAL_SECONDS is 180, so expired data is purged every three minutes on the same
    // scheduler as persist.
    this.expirationScheduledFuture = scheduler.scheduleAtFixedRate(this::cleanUp, CLEANUP_INTERVAL_SECONDS,
                                                                   CLEANUP_INTERVAL_SECONDS, TimeUnit.SECONDS);
  }

  @Override
  public void addHighestProcessedEventId(String topicName, long value) {
    // A trailing slash is stripped from the topic first, so "/event/Foo/" and "/event/Foo" both
    // map to "/event/Foo_highestProcessedEventId".
    String key = StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.HIGHEST_PROCESSED_EVENT_ID, topicName);
    logger.debug("addHighestProcessedEventId",
                 () -> quickMap(new Object[][] {{SYNC_INTERVAL, PERSIST_INTERVAL}, {GENERAL_KEY, generalKey}, {KEY, key},
                     {VALUE, value}}));
    // The given value replaces whatever was stored. The fresh timestamp restarts this entry's
    // retention window.
    data.put(key, new ExpirableKey(timeSupplier.get(), value));
  }

  @Override
  public Optional<Long> getHighestProcessedEventId(String topicName) {
    String key = StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.HIGHEST_PROCESSED_EVENT_ID, topicName);
    // A missing or already expired entry yields an empty Optional.
    ExpirableKey biggestProcessedEventId = (ExpirableKey) data.get(key);
    Long result = biggestProcessedEventId == null ? null : biggestProcessedEventId.getStoredValue();
    logger.debug("getHighestProcessedEventId",
                 () -> quickMap(new Object[][] {{SYNC_INTERVAL, PERSIST_INTERVAL}, {GENERAL_KEY, generalKey}, {KEY, key},
                     {RESULT, result}}));
    return Optional.ofNullable(result);
  }

  @Override
  public void addFailedEvent(String topicName, long value, Long prev) {
    String key = StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.FAILED_EVENT_IDS_LIST, topicName);
    // Reuses the topic's existing set, or starts a new one when none exists. The set's order comes
    // from ExpirableKeyWithPrev's natural ordering.
    Set<ExpirableKeyWithPrev> failedEventIds = Optional.ofNullable((ConcurrentSkipListSet<ExpirableKeyWithPrev>) data.get(key))
      .orElseGet(ConcurrentSkipListSet::new);
    failedEventIds.add(new ExpirableKeyWithPrev(timeSupplier.get(), value, prev));
    logger.debug("addFailedEventId",
                 () -> quickMap(new Object[][] {{SYNC_INTERVAL, PERSIST_INTERVAL}, {GENERAL_KEY, generalKey}, {KEY, key},
                     {VALUE, value}, {PREV, prev}, {ObjectStoreKey.FAILED_EVENT_IDS_LIST.getKey(), failedEventIds}}));
    // Needed when the set was just created; for an existing set it stores the same object again.
    data.put(key, (Serializable) failedEventIds);
  }

  @Override
  public Optional<FailedEvent> getLowestFailedEvent(String topicName) {
    String key = StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.FAILED_EVENT_IDS_LIST, topicName);
    ConcurrentSkipListSet<ExpirableKeyWithPrev> failedEventIds = (ConcurrentSkipListSet<ExpirableKeyWithPrev>) data.get(key);
    // The result is the first element in the set's order. A missing or empty set gives an empty
    // Optional.
    FailedEvent result = (failedEventIds != null && !failedEventIds.isEmpty())
      ? new FailedEvent(failedEventIds.first().getStoredValue(), failedEventIds.first().getPrev())
      : null;
    logger.debug("getLowestFailedEventId",
                 () -> quickMap(new Object[][] {{SYNC_INTERVAL, PERSIST_INTERVAL}, {GENERAL_KEY, generalKey}, {KEY, key},
                     {RESULT, result},
                     {ObjectStoreKey.FAILED_EVENT_IDS_LIST.getKey(),
                         failedEventIds == null ? EMPTY_MESSAGE : failedEventIds}}));
    return Optional.ofNullable(result);
  }

  @Override
  public boolean deleteFailedEvent(String topicName, long value) {
    String key = StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.FAILED_EVENT_IDS_LIST, topicName);
    ConcurrentSkipListSet<ExpirableKeyWithPrev> failedEventIds = (ConcurrentSkipListSet<ExpirableKeyWithPrev>) data.get(key);
    logger.debug("deleteFailedEventId",
                 () -> quickMap(new Object[][] {{SYNC_INTERVAL, PERSIST_INTERVAL}, {GENERAL_KEY, generalKey}, {KEY, key},
                     {VALUE, value},
                     {ObjectStoreKey.FAILED_EVENT_IDS_LIST.getKey(),
                         failedEventIds == null ? EMPTY_MESSAGE : failedEventIds}}));

    if (failedEventIds == null) {
      return false;
    }
    // The set finds the element through its comparison, and this probe has only the value in
    // common with the stored element. So that comparison must treat equal values as equal whatever
    // their timestamp and prev.
    boolean isDeleted = failedEventIds.remove(new ExpirableKeyWithPrev(0, value, null));
    if (isDeleted) {
      logger.debug("Failed replay Id deleted from the list",
                   () -> quickMap(new Object[][] {{VALUE, value}, {"failedIds", failedEventIds}}));
      // Removing an emptied set makes getFailedEvents and getLowestFailedEvent report empty for
      // the topic. It also stops the set from being persisted.
      if (failedEventIds.isEmpty()) {
        data.remove(key);
      }
    }

    return isDeleted;
  }

  /**
   * All failed event ids collection that is stored with corresponding topic and connector channel
   *
   * @return optional list
   */
  @Override
  public Optional<TreeSet<FailedEvent>> getFailedEvents(String topicName) {
    String key = StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.FAILED_EVENT_IDS_LIST, topicName);
    Set<ExpirableKeyWithPrev> failedIds = (ConcurrentSkipListSet<ExpirableKeyWithPrev>) data.get(key);
    // Copies the entries into a new TreeSet of FailedEvent ordered by FailedEvent's own ordering.
    // Changes to the result therefore do not reach the stored set.
    Optional<TreeSet<FailedEvent>> result = Optional.ofNullable(failedIds)
      .map(p -> p.stream().map(q -> new FailedEvent(q.getStoredValue(), q.getPrev()))
        .collect(Collectors.toCollection(TreeSet::new)));
    logger.debug("getFailedEventIds",
                 () -> quickMap(new Object[][] {{SYNC_INTERVAL, PERSIST_INTERVAL}, {GENERAL_KEY, generalKey}, {KEY, key},
                     {RESULT, result},
                     {ObjectStoreKey.FAILED_EVENT_IDS_LIST.getKey(), failedIds == null ? EMPTY_MESSAGE : failedIds}}));
    return result;
  }

  @Override
  public void dispose() {
    logger.debug("Disposing the InMemoryStorageWithMap scheduler");
    // cancel(false) lets a run already in progress finish instead of interrupting it. The final
    // cleanUp and persist below then run on the disposing thread after the scheduler is stopped.
    expirationScheduledFuture.cancel(false);
    persistenceScheduledFuture.cancel(false);
    scheduler.stop();
    cleanUp();
    persist();
  }

  /**
   * Persist the in-memory data to the object store
   */
  private void persist() {
    // Writes the same map under two keys, each through the retry strategy.
    logger.trace(TraceKeywords.PERSISTING, "in-memory data to the object store",
                 () -> quickMap(SYNC_INTERVAL, PERSIST_INTERVAL,
                                GENERAL_KEY, generalKey,
                                "data", data));
    try {
      // The backup is written first. If retries for it are exhausted, the exception skips the
      // general-key write for this run. The loader reads the backup whenever the general key
      // yields nothing.
      retryStrategy.executeWithRetry(() -> this.persistentObjectStore.upsert(backupKey, data));
      retryStrategy.executeWithRetry(() -> this.persistentObjectStore.upsert(generalKey, data));
    } catch (ObjectStoreException e) {
      logger.warn("persist the in-memory data to the objectStore", AN_EXCEPTION_HAS_OCCURRED,
                  String.format("Will retry in %s seconds", PERSIST_INTERVAL), e,
                  () -> quickMap(SYNC_INTERVAL, PERSIST_INTERVAL,
                                 GENERAL_KEY, generalKey,
                                 "data", data));
    }
  }

  /**
   * Load the data from the persistent object store
   *
   * @return ConcurrentHashMap persisted data
   */
  private ConcurrentHashMap<String, Serializable> loadFromPersistentObjectStore() {
    // The general key is tried first. The backup is read only when that retrieve is empty or
    // throws.
    Optional<Map<String, Serializable>> persistedData = loadWithKey(generalKey);
    if (!persistedData.isPresent()) {
      logger.info("Nothing found in ObjectStore", "Trying to find any backups",
                  () -> quickMap(GENERAL_KEY, generalKey, BACKUP_KEY, backupKey));
      persistedData = loadWithKey(backupKey);
    }

    // The retrieved map is copied into a new concurrent map. When neither key yields data, the
    // store starts empty.
    ConcurrentHashMap<String, Serializable> result = persistedData
      .map(ConcurrentHashMap::new)
      .orElseGet(ConcurrentHashMap::new);

    logger.debug("Successfully loaded the persisted data", () -> quickMap("data", result));
    return result;
  }

  private Optional<Map<String, Serializable>> loadWithKey(String key) {
    try {
      Optional<Map<String, Serializable>> backupData = persistentObjectStore.retrieve(key);
      if (backupData.isPresent()) {
        logger.info("Key found in ObjectStore", "Data restored from objectstore",
                    () -> quickMap(GENERAL_KEY, generalKey, BACKUP_KEY, key));
      } else {
        logger.info("No key available", "Starting with fresh ObjectStore",
                    () -> quickMap(GENERAL_KEY, generalKey, BACKUP_KEY, key));
      }
      return backupData;
    } catch (Exception exception) {
      logger.warn("load data from the persistent object store using key",
                  AN_EXCEPTION_HAS_OCCURRED, "", exception);
      return Optional.empty();
    }
  }

  /**
   * Removes expired entries. Runs on restart of the connector and every CLEANUP_INTERVAL_SECONDS seconds.
   */
  private void cleanUp() {
    // Read once so every entry in this pass is judged against the same instant.
    long currentMillis = timeSupplier.get();
    logger.debug("Running the expiration thread",
                 () -> quickMap("cleanupIntervalInSeconds", CLEANUP_INTERVAL_SECONDS,
                                "retentionIntervalInMillis", RETENTION_INTERVAL_MILLIS));
    try {
      List<Map.Entry<String, Serializable>> expiredEntries = new ArrayList<>();
      //collect expired entries
      data.entrySet().forEach(p -> {
        // Retention is 100 hours, or 360,000,000 ms. An id stamped at 1,000 expires once the clock
        // reads 360,001,000 or more.
        if (p.getValue() instanceof ExpirableKey && isExpired(((ExpirableKey) p.getValue()).getCreatedTimestamp(),
                                                              currentMillis)) {
          // this is an ExpirableKey singleton instance, we can clear it
          expiredEntries.add(p);
        } else if (p.getValue() instanceof Set) {
          // remove all ExpirableKeys and ExpirableKeysWithPrev in the set that are older than the retention period
          Set<ExpirableKey> parentSet = (Set<ExpirableKey>) p.getValue();
          // For example, if two of three failed events are expired, those two are removed and the
          // entry stays. If all three are expired, the entry is also marked for removal.
          Set<ExpirableKey> expiredIds = parentSet.stream().filter(q -> isExpired(q.getCreatedTimestamp(), currentMillis))
            .collect(Collectors.toSet());
          // Also true for an empty set, since 0 equals 0, so an empty set is removed as well.
          if (expiredIds.size() == parentSet.size()) {
            expiredEntries.add(p);
          }
          parentSet.removeAll(expiredIds);
          logger.debug("Found " + expiredIds.size() + " expired successfully processed event ids",
                       () -> quickMap(KEY, p.getKey(), "expiredIds", expiredIds));
        }
      });
      //clear the entries
      if (!expiredEntries.isEmpty()) {
        logger.debug("Found " + expiredEntries.size() + " expired keys",
                     () -> quickMap("expiredKeys", expiredEntries.stream().map(Map.Entry::getKey).collect(Collectors.toList())));
        // Removal runs after iteration, not inside forEach. Entry removal matches both key and
        // value, so an entry whose value was replaced meanwhile stays.
        data.entrySet().removeAll(expiredEntries);
      }
    } catch (Exception e) {
      // The map keeps whatever was not removed. The next scheduled run tries again.
      logger.warn("complete the cleanUp procedure", AN_EXCEPTION_HAS_OCCURRED, "Will retry", e,
                  () -> quickMap("cleanuIntervalInSeconds", CLEANUP_INTERVAL_SECONDS,
                                 "retentionIntervalInMillis", RETENTION_INTERVAL_MILLIS));
    }
  }

  private static boolean isExpired(long createdTime, long nowTime) {
    // Inclusive bound: an entry exactly RETENTION_INTERVAL_MILLIS old counts as expired.
    return (nowTime - createdTime) >= RETENTION_INTERVAL_MILLIS;
  }
}
