package org.mule.extension.salesforce.internal.service.streaming.persistence;

import java.util.Optional;
import java.util.TreeSet;

import org.mule.runtime.api.lifecycle.Disposable;

/**
 * Interface for the In memory Object Store of the streaming API connector
 */
public interface StreamingObjectStore extends Disposable {

  /**
   * Seconds, as used with TimeUnit.SECONDS by the scheduler.
   */
  long PERSIST_INTERVAL = 1;
  /**
   * 100 hours in milliseconds: 100 * 3600 * 1000 = 360,000,000.
   */
  long RETENTION_INTERVAL_MILLIS = 100L * 60 * 60 * 1000;
  /**
   * Seconds: 180, i.e. 3 minutes.
   */
  long CLEANUP_INTERVAL_SECONDS = 60L * 3;
  String PERSISTENT_STREAMING_OBJECT_STORE_NAME = "StreamingObjectStore";
  String BACKUP_KEY_SUFFIX = "_BACKUP";

  void addHighestProcessedEventId(String topicName, long value);

  Optional<Long> getHighestProcessedEventId(String topicName);

  void addFailedEvent(String topicName, long value, Long prev);

  Optional<FailedEvent> getLowestFailedEvent(String topicName);

  Optional<TreeSet<FailedEvent>> getFailedEvents(String topicName);

  boolean deleteFailedEvent(String topicName, long value);

  /**
   * Returns the key for a two part key object store items, topicName_keyName
   * @param storeKey - the key name
   * @param topicName - the topic name
   * @return the combined key, without a trailing slash in the topic name
   */
  static String getTwoPartStoreKey(ObjectStoreKey storeKey, String topicName) {
    // Only one trailing slash is stripped, so "/topic/A/" and "/topic/A" both give
    // "/topic/A_failedEventIdsList". A null topicName throws NullPointerException.
    if (topicName.endsWith("/")) {
      topicName = topicName.substring(0, topicName.length() - 1);
    }

    return String.format("%s_%s", topicName, storeKey.getKey());
  }

  /**
   * build the backup key name for accessing the object store
   *
   * @param generalKey Object store key
   * @return string backup key
   */
  static String getBackupKey(String generalKey) {
    return generalKey + BACKUP_KEY_SUFFIX;
  }
}
