/*
 * Migration step that reshapes the inner map under the general key in place. Each processed-ID set
 * of ExpirableKey collapses to its last element, stored under a highest-processed key. Each single
 * lowest-failed ExpirableKey is wrapped in a one-item set under a failed-list key. The old keys
 * are removed, and the same input map is returned.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence.migrationsteps;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ExpirableKey;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ObjectStoreKey;
import org.mule.extension.salesforce.internal.service.streaming.persistence.StreamingObjectStore;

public class FromSetOfSuccessfullyProcessedIdsToSetOfFailedIds implements MigrationStep {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(FromSetOfSuccessfullyProcessedIdsToSetOfFailedIds.class);
  private final String generalKey;

  public FromSetOfSuccessfullyProcessedIdsToSetOfFailedIds(String generalKey) {
    this.generalKey = generalKey;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean isMigrationNeeded(Map<String, Serializable> inputData) {
    if (MigrationStep.hasGeneralKey(inputData, generalKey)
        && MigrationStep.hasConcurrentHashMapOnGeneralKey(inputData, generalKey)) {
      Map<String, Serializable> innerMap = (Map<String, Serializable>) inputData.get(generalKey);
      // True when either old shape is present: a processed key holding a ConcurrentSkipListSet, or
      // a lowest-failed key holding an ExpirableKey.
      return innerMap.keySet().stream()
          .filter(key -> MigrationStep.isLowestFailedEventId(key) || MigrationStep.isProcessedEventsIdsList(key))
          .anyMatch(key -> (MigrationStep.isProcessedEventsIdsList(key) && innerMap.get(key) instanceof ConcurrentSkipListSet)
              || (MigrationStep.isLowestFailedEventId(key) && innerMap.get(key) instanceof ExpirableKey));
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Serializable> migrate(Map<String, Serializable> inputData) {
    if (!isMigrationNeeded(inputData)) {
      logger.warn("migrate data that's not compliant with this migration step",
                  "the migration is not needed", "Nothing to migrate");
      return inputData;
    }
    Map<String, Serializable> innerMap = (Map<String, Serializable>) inputData.get(generalKey);

    // A lambda cannot assign a local variable, so the flag is an AtomicBoolean; it only chooses
    // the log message.
    AtomicBoolean isMigrationPerformed = new AtomicBoolean(false);
    innerMap.keySet().stream()
        .filter(key -> MigrationStep.isLowestFailedEventId(key) || MigrationStep.isProcessedEventsIdsList(key))
        .forEach(key -> {
          if (MigrationStep.isProcessedEventsIdsList(key)) {
            // Empty sets, and sets whose last element is not an ExpirableKey, stay under their old
            // key; only the last element's type is checked.
            ConcurrentSkipListSet<?> oldProcessedEventIds = (ConcurrentSkipListSet<?>) innerMap.get(key);
            // last() is the greatest element by the set's ordering, so for {a, b, c} only c
            // survives as the highest processed ID.
            if (!oldProcessedEventIds.isEmpty() && oldProcessedEventIds.last() instanceof ExpirableKey) {
              // For "chan_x" the channel is "chan", the text before the last separator.
              String channel = MigrationStep.extractChannelFromTwoPartKey(key);
              innerMap.remove(key);
              innerMap.put(StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.HIGHEST_PROCESSED_EVENT_ID, channel),
                           (Serializable) oldProcessedEventIds.last());
              isMigrationPerformed.set(true);
            }
          }
          if (MigrationStep.isLowestFailedEventId(key)) {
            // Assumes the value is an ExpirableKey; get returns null if the key is no longer in
            // the map.
            ExpirableKey oldLowestFailedEventId = (ExpirableKey) innerMap.get(key);
            if (oldLowestFailedEventId != null) {
              // Adding to a ConcurrentSkipListSet without a comparator requires ExpirableKey to be
              // Comparable.
              Set<ExpirableKey> newLowestFailedEventIds = new ConcurrentSkipListSet<>();
              newLowestFailedEventIds.add(oldLowestFailedEventId);
              String channel = MigrationStep.extractChannelFromTwoPartKey(key);
              innerMap.remove(key);
              innerMap.put(StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.FAILED_EVENT_IDS_LIST, channel),
                           (Serializable) newLowestFailedEventIds);
              isMigrationPerformed.set(true);
            }
          }
        });
    // The logged map is the mutated input, so it shows the state after migration.
    logger.info(isMigrationPerformed.get()
        ? "Data has been successfully processed by this migration step"
        : "There was no data found in ObjectStore to be processed by this migration step",
                "ObjectStore will be updated if all steps complete successfully",
                () -> ConnectorLoggerImpl.quickMap("migratedData", inputData));
    return inputData;
  }
}
