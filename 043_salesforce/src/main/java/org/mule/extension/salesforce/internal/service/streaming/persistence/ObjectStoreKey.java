package org.mule.extension.salesforce.internal.service.streaming.persistence;

/**
 * Contains the keys used by the Streaming Connector to store values in the ObjectStore
 */
public enum ObjectStoreKey {

  /**
   * Key that was formerly used to store information about lowest failed message REPLAY_ID
   */
  @Deprecated
  LOWEST_FAILED_EVENT_ID("lowestFailedEventId"),
  /**
   * Key that was formerly used to store information about processed event ids list.
   */
  @Deprecated
  PROCESSED_EVENT_IDS("processedEventsIds"),
  /**
   * Highest successfully processed replay id key name
   */
  HIGHEST_PROCESSED_EVENT_ID("highestProcessedEventId"),
  /**
   * The list of the failed unprocessed events
   */
  FAILED_EVENT_IDS_LIST("failedEventIdsList");

  /**
   * This string is part of every stored key, e.g. "topic_highestProcessedEventId". Changing it
   * leaves existing data under the old name.
   */
  private final String key;

  ObjectStoreKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
