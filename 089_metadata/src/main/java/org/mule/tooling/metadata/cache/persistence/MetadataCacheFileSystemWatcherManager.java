package org.mule.tooling.metadata.cache.persistence;

import java.util.concurrent.Callable;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;

/**
 * Runs the studio's own changes to a project's cache files. The studio watches those files for no outside change,
 * so there is no watcher to hold while they run.
 */
public final class MetadataCacheFileSystemWatcherManager {

  private MetadataCacheFileSystemWatcherManager() {}

  /** A failure of the task is logged. */
  public static void runWithoutFileSystemWatcher(Callable<?> task, IMuleProject muleProject) {
    try {
      task.call();
    } catch (Exception e) {
      MuleCorePlugin.logError("Error changing the DataSense cache files of " + muleProject.getName(), e);
    }
  }
}
