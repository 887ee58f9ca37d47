/*
 * Computes tooling cache locations under the workspace root, at
 * <workspace>/.mule/plugins-tmp/repository. Below that sits a subfolder named after the core
 * plugin's version, which holds a workingDir. The class can also empty these folders on a
 * best-effort basis.
 */
package org.mule.tooling.core.tooling;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.osgi.framework.Version;

public class ToolingCachePathUtils {

  private ToolingCachePathUtils() {}

  public static IPath getCachePath() {
    return getRootCachePath();
  }

  public static IPath getWorkingDir() {
    return getEditorsCachePath().append("workingDir");
  }

  public static IPath getEditorsCachePath() {
    return getRootCachePath().append(getVersion());
  }

  private static String getVersion() {
    Version pluginVersion = MuleCorePlugin.getContext().getBundle().getVersion();
    // Drops the qualifier, so a bundle version like 1.2.3.qualifier yields the folder name
    // "1.2.3".
    Version versionForPath = new Version(pluginVersion.getMajor(), pluginVersion.getMinor(), pluginVersion.getMicro());
    return versionForPath.toString();
  }


  private static IPath getRootCachePath() {
    return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(".mule")
        .append("plugins-tmp")
        .append("repository");
  }

  public static void clearCaches() {
    // The editors path lies inside the root cache path, so the second call also covers anything
    // the first one missed.
    deletePathContent(ToolingCachePathUtils.getEditorsCachePath());
    deletePathContent(ToolingCachePathUtils.getCachePath());
  }

  private static void deletePathContent(IPath editorsCachePath) {
    try (Stream<Path> walk = Files.walk(editorsCachePath.toFile().toPath())) {
      // Reverse order visits children before their parents, so each directory is already empty
      // when it is deleted. Any false result from File.delete is ignored. A missing folder makes
      // Files.walk throw, and that is swallowed below.
      walk.sorted(Comparator.reverseOrder())
          .map(Path::toFile)
          .forEach(File::delete);
    } catch (IOException e) {
      // deletion is best effort, errors are ignored
    }
  }
}
