/*
 * Migration step that folds top-level three-part keys for one general key into a single entry.
 * That entry maps the general key to a ConcurrentHashMap of two-part keys per channel. A
 * processed-ID TreeSet becomes a set of ExpirableKey, and a lowest-failed ID becomes one
 * ExpirableKey, each stamped by the time supplier. migrate builds and returns a new map and leaves
 * the input map unchanged.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence.migrationsteps;

import java.io.Serializable;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ExpirableKey;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ObjectStoreKey;
import org.mule.extension.salesforce.internal.service.streaming.persistence.StreamingObjectStore;

public class FromMultipleChannelKeysToGeneralKeyMigrationStep implements MigrationStep {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(FromMultipleChannelKeysToGeneralKeyMigrationStep.class);

  private final String generalKey;
  /**
   * Supplies the creation timestamp for each ExpirableKey; the one-argument constructor uses the
   * current epoch milliseconds.
   */
  private final Supplier<Long> timeSupplier;

  public FromMultipleChannelKeysToGeneralKeyMigrationStep(String generalKey) {
    this(generalKey, () -> Instant.now().toEpochMilli());
  }

  public FromMultipleChannelKeysToGeneralKeyMigrationStep(String generalKey, Supplier<Long> timeSupplier) {
    this.generalKey = generalKey;
    this.timeSupplier = timeSupplier;
  }

  @Override
  public boolean isMigrationNeeded(Map<String, Serializable> inputData) {
    // An empty map has nothing to migrate, and a present general key means the data is already in
    // the new format.
    if (inputData.isEmpty() || inputData.containsKey(generalKey)) {
      return false;
    }
    // A three-part key of either kind triggers migration even when it belongs to another general
    // key; migrate filters those out.
    return inputData.keySet().stream()
        .filter(MigrationStep::isThreePartKeyFormat)
        .anyMatch(key -> MigrationStep.isLowestFailedEventId(key) || MigrationStep.isProcessedEventsIdsList(key));
  }

  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Serializable> migrate(Map<String, Serializable> inputData) {
    if (!isMigrationNeeded(inputData)) {
      logger.warn("migrate data that's not compliant with this migration step",
                  "the migration is not needed", "Nothing to migrate");
      return inputData;
    }
    // Keys of other general keys and unrelated keys are not copied, so they are absent from the
    // returned map.
    Map<String, Serializable> newFormatMap = new HashMap<>();
    ConcurrentHashMap<String, Serializable> innerMap = new ConcurrentHashMap<>();
    newFormatMap.put(generalKey, innerMap);

    inputData.keySet().stream()
        .filter(MigrationStep::isThreePartKeyFormat)
        .filter(key -> MigrationStep.isLowestFailedEventId(key) || MigrationStep.isProcessedEventsIdsList(key))
        .filter(key -> MigrationStep.extractGeneralKeyFromThreePartKey(key).equals(generalKey))
        .forEach(key -> {
          // For "gk_chan_x" the channel is "chan".
          String channel = MigrationStep.extractChannelFromThreePartKey(key);
          if (MigrationStep.isProcessedEventsIdsList(key)) {
            String newInnerKey = StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.PROCESSED_EVENT_IDS, channel);
            // The old value must be a TreeSet<Long>. The supplier is called once per element, so
            // timestamps can differ within one set.
            TreeSet<Long> oldProcessedEventIds = (TreeSet<Long>) inputData.get(key);
            Set<ExpirableKey> newProcessedEventIds = oldProcessedEventIds.stream()
                .map(eventId -> new ExpirableKey(timeSupplier.get(), eventId))
                .collect(Collectors.toCollection(ConcurrentSkipListSet::new));
            // An empty processed set produces no inner entry, whereas a lowest-failed ID is always
            // written.
            if (!newProcessedEventIds.isEmpty()) {
              innerMap.put(newInnerKey, (Serializable) newProcessedEventIds);
            }
          }
          if (MigrationStep.isLowestFailedEventId(key)) {
            String newInnerKey = StreamingObjectStore.getTwoPartStoreKey(ObjectStoreKey.LOWEST_FAILED_EVENT_ID, channel);
            innerMap.put(newInnerKey, new ExpirableKey(timeSupplier.get(), (Long) inputData.get(key)));
          }
        });
    // Even an empty inner map leaves the general key present, so a later isMigrationNeeded call on
    // the result returns false.
    logger.info(innerMap.isEmpty()
        ? "There was no data found in ObjectStore to be processed by this migration step"
        : "Data has been successfully processed by this migration step",
                "ObjectStore will be updated if all steps complete successfully",
                () -> ConnectorLoggerImpl.quickMap("migratedData", newFormatMap));
    return newFormatMap;
  }
}
