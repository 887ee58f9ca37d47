/*
 * Migration step that rewrites the failed-event sets inside the inner map under the general key.
 * Each set that holds plain ExpirableKey items becomes a set of ExpirableKeyWithPrev items.
 * isMigrationNeeded detects the old shape, and migrate converts it in place and returns the same
 * map object.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence.migrationsteps;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collectors;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ExpirableKey;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ExpirableKeyWithPrev;
import org.mule.extension.salesforce.internal.service.streaming.persistence.ObjectStoreKey;

public class FromFailedListOfExpirableKeysToFailedListOfExpirableKeyWithPrev implements MigrationStep {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(FromFailedListOfExpirableKeysToFailedListOfExpirableKeyWithPrev.class);
  private final String generalKey;

  public FromFailedListOfExpirableKeysToFailedListOfExpirableKeyWithPrev(String generalKey) {
    this.generalKey = generalKey;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean isMigrationNeeded(Map<String, Serializable> inputData) {
    // Applies only when the general key maps to a ConcurrentHashMap, the shape that
    // FromMultipleChannelKeysToGeneralKeyMigrationStep builds.
    if (MigrationStep.hasGeneralKey(inputData, generalKey)
        && MigrationStep.hasConcurrentHashMapOnGeneralKey(inputData, generalKey)) {
      Map<String, Serializable> innerMap = (Map<String, Serializable>) inputData.get(generalKey);
      // True if any failed-list entry is a non-empty Set whose items are all exactly ExpirableKey.
      // Because getClass equality is used, subclass instances do not count. Empty sets are
      // filtered out first, since allMatch on them would be vacuously true.
      return innerMap.keySet().stream()
          .filter(key -> key.contains(ObjectStoreKey.FAILED_EVENT_IDS_LIST.getKey()))
          .map(innerMap::get)
          .filter(value -> value instanceof Set)
          .filter(value -> !((Set) value).isEmpty())
          .anyMatch(value -> ((Set<?>) value).stream()
              .allMatch(item -> item.getClass().equals(ExpirableKey.class)));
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
    innerMap.keySet().stream()
        .filter(key -> key.contains(ObjectStoreKey.FAILED_EVENT_IDS_LIST.getKey()))
        .forEach(key -> {
          Set<ExpirableKey> setOfFailedExpirableKeys = (Set<ExpirableKey>) innerMap.get(key);
          // The timestamp and stored value carry over unchanged, and the new third constructor
          // argument is null.
          Set<ExpirableKeyWithPrev> updatedSet = setOfFailedExpirableKeys.stream()
              .map(expirableKey -> new ExpirableKeyWithPrev(expirableKey.getCreatedTimestamp(), expirableKey.getStoredValue(), null))
              .collect(Collectors.toCollection(ConcurrentSkipListSet::new));
          // Replacing the value of a key that is already present adds no key, so the running
          // keySet stream meets no new entries.
          innerMap.put(key, (Serializable) updatedSet);
        });
    return inputData;
  }
}
