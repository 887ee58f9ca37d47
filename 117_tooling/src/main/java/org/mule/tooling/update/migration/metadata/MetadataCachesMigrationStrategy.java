/*
 * Finds Mule projects that still hold metadata or type cache files in the old format, and supplies
 * a step that converts them. Version pairs are never used to filter. appliesTo checks, in turn,
 * the Mule nature, the cache directory and the two cache files, and answers false at the first
 * check that fails.
 */
package org.mule.tooling.update.migration.metadata;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.old.cache.persistence.MetadataCachePersistenceManager;
import org.mule.tooling.update.migration.MigrationStep;
import org.mule.tooling.update.migration.ProjectMigrationStrategy;
import org.osgi.framework.Version;

public class MetadataCachesMigrationStrategy implements ProjectMigrationStrategy {


  private static final Version JUN15_VERSION = Version.parseVersion("5.2.0");

  @Override
  public boolean applies(Version from, Version to) {
    return true;
  }

  @Override
  public boolean appliesTo(IProject subject) {
    try {
      // Projects without the Mule nature are rejected first, before any Mule project model is
      // built for them.
      if (!CoreUtils.hasMuleNature(subject)) {
        return false;
      }
      final IMuleProject muleProject = MuleRuntime.create(subject);
      if (!MetadataCachePersistenceManager.getCacheDirectory(muleProject).exists()) {
        return false;
      }
      File metadataCacheFile = MetadataCachePersistenceManager.getMetadataCacheFile(muleProject);
      File typeCacheFile = MetadataCachePersistenceManager.getTypeCacheFile(muleProject);
      
      // One surviving file is enough: the step is offered if either the metadata cache or the type
      // cache still exists.
      if (!metadataCacheFile.exists() && !typeCacheFile.exists()) {
        return false;
      }
      return true;
    } catch (CoreException e) {
      MuleCorePlugin.logError("Error while trying to apply the DataSense caches migration strategy", e);
      return false;
    }
  }

  @Override
  public MigrationStep createMigrationFor(IProject subject, Version from, Version to) {
    return new UpdateMetadataCachesStep(subject);
  }

}
