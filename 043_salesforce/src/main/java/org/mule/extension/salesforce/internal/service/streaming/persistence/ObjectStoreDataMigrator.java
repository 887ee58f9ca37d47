/*
 * Reads every entry of the persistent store and passes the map through the migration steps in the
 * order they were added to the Builder. Each step first decides from the current map whether it
 * applies. If it does, it returns a new map that later steps receive as input. When at least one
 * step ran, each entry of the final map is upserted back. Keys missing from that map are left in
 * the store. Any failure is logged and not rethrown.
 */
package org.mule.extension.salesforce.internal.service.streaming.persistence;

import static org.mule.extension.helpers.logger.ConnectorLoggerImpl.quickMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.mule.extension.helpers.logger.ConnectorLogger;
import org.mule.extension.helpers.logger.ConnectorLoggerImpl;
import org.mule.extension.salesforce.internal.service.streaming.persistence.migrationsteps.MigrationStep;

/**
 * The utility class for migrating the StreamingSource data from previous versions of the connector.
 */
public class ObjectStoreDataMigrator {

  private static final ConnectorLogger logger = ConnectorLoggerImpl.newInstance(ObjectStoreDataMigrator.class);

  private final SynchronizedObjectStore persistentObjectStore;
  private final List<MigrationStep> migrationSteps;

  private ObjectStoreDataMigrator(SynchronizedObjectStore persistentObjectStore, List<MigrationStep> migrationSteps) {
    this.persistentObjectStore = persistentObjectStore;
    this.migrationSteps = migrationSteps;
  }

  /**
   * Goes through the objects in the PersistentObjectStore and discovers if any of them needs to be migrated.
   * If any migration data is found using multiple migration steps, then it will be applied and stored back in the ObjectStore.
   */
  public void migrateStreamingSourcesData() {
    try {
      // The whole store is read once, and all steps work on this in-memory copy.
      Map<String, Serializable> migratedData = this.persistentObjectStore.retrieveAll();
      boolean isMigrationPerformed = false;
      for (MigrationStep migrationStep : migrationSteps) {
        // discover if there is a need to perform data migration
        if (migrationStep.isMigrationNeeded(migratedData)) {
          // Copied into locals so the logging lambdas capture the map as it was at that step.
          Map<String, Serializable> currentStepInputData = migratedData;
          logger.info("Data migration is needed by migration step " + migrationStep, "Performing data migration",
                      () -> quickMap("inputData", currentStepInputData));
          isMigrationPerformed = true;
          migratedData = migrationStep.migrate(migratedData);
          Map<String, Serializable> currentStepResultData = migratedData;
          logger.info("Data migration has been completed successfully by migration step " + migrationStep,
                      "Logging results", () -> quickMap("result", currentStepResultData));
        }
      }
      if (isMigrationPerformed) {
        logger.info("Migration has been performed", "Saving data to ObjectStore");
        // Entries are upserted one at a time. If one write throws, the earlier writes stay in the
        // store.
        for (Map.Entry<String, Serializable> mapEntry : migratedData.entrySet()) {
          this.persistentObjectStore.upsert(mapEntry.getKey(), mapEntry.getValue());
        }
        Map<String, Serializable> finalMigratedData = migratedData;
        logger.info("Data from a lower connector version has been found in object store",
                    "The items have been successfully migrated to the new format",
                    () -> quickMap("migratedData", finalMigratedData));
      }
    } catch (Exception e) {
      // Covers failures in the read, in any step, or in the write-back.
      logger.error("migrating old data", e);
    }
  }

  /**
   * The order of withMigrationStep calls sets the order in which the steps run.
   */
  public static class Builder {

    private final List<MigrationStep> migrationSteps = new ArrayList<>();;
    private SynchronizedObjectStore persistentObjectStore;

    public Builder withPersistentObjectStore(SynchronizedObjectStore persistentObjectStore) {
      this.persistentObjectStore = persistentObjectStore;
      return this;
    }

    public Builder withMigrationStep(MigrationStep migrationStep) {
      migrationSteps.add(migrationStep);
      return this;
    }

    public ObjectStoreDataMigrator build() {
      return new ObjectStoreDataMigrator(persistentObjectStore, migrationSteps);
    }
  }

}
