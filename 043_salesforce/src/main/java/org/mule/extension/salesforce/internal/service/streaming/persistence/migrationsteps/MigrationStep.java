/*
 * Contract for one object store migration step, plus static helpers that classify keys and split
 * them at the underscore separator. A three-part key reads as general key, channel and a trailing
 * part. A two-part key reads as channel and a trailing part.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence.migrationsteps;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.mule.extension.salesforce.internal.service.streaming.persistence.ObjectStoreKey;

public interface MigrationStep {

  /**
   * Stored as an int so it can be passed directly to indexOf and lastIndexOf and compared with
   * chars() values.
   */
  int SEPARATOR = '_';

  boolean isMigrationNeeded(Map<String, Serializable> inputData);

  Map<String, Serializable> migrate(Map<String, Serializable> inputData);

  static boolean isProcessedEventsIdsList(String key) {
    return key.contains(ObjectStoreKey.PROCESSED_EVENT_IDS.getKey());
  }

  static boolean isLowestFailedEventId(String key) {
    return key.contains(ObjectStoreKey.LOWEST_FAILED_EVENT_ID.getKey());
  }

  static String extractChannelFromThreePartKey(String objectStoreKey) {
    // The channel is everything between the first and last separator, so "gk_a_b_x" yields "a_b".
    // With only one separator the start index passes the end index and substring throws.
    int firstIndexOfSeparator = objectStoreKey.indexOf(SEPARATOR) + 1;
    int lastIndexOfSeparator = objectStoreKey.lastIndexOf(SEPARATOR);
    return objectStoreKey.substring(firstIndexOfSeparator, lastIndexOfSeparator);
  }

  static String extractChannelFromTwoPartKey(String objectStoreKey) {
    int lastIndexOfSeparator = objectStoreKey.lastIndexOf(SEPARATOR);
    return objectStoreKey.substring(0, lastIndexOfSeparator);
  }

  /**
   * Needs at least two separators, so "gk_chan_x" qualifies and "chan_x" does not.
   */
  static boolean isThreePartKeyFormat(String objectStoreKey) {
    return objectStoreKey.contains("_")
        && objectStoreKey.chars().filter(ch -> ch == SEPARATOR).count() >= 2;
  }

  static String extractGeneralKeyFromThreePartKey(String objectStoreKey) {
    return objectStoreKey.substring(0, objectStoreKey.indexOf(SEPARATOR));
  }

  static boolean hasGeneralKey(Map<String, Serializable> inputData, String generalKey) {
    return !inputData.isEmpty() && inputData.containsKey(generalKey);
  }

  static boolean hasConcurrentHashMapOnGeneralKey(Map<String, Serializable> inputData, String generalKey) {
    // instanceof is false for a missing or null value.
    return inputData.get(generalKey) instanceof ConcurrentHashMap;
  }
}
