/*
 * Rewrites the schemaPath reader property to the absolute path of an existing file under the Mule
 * project's resources folder, when such a file matches a trailing part of the given path.
 */
package org.mule.tooling.dfl.ui.utils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFolder;
import org.mule.tooling.core.model.IMuleProject;

public class FlatFileSchemaUtils {

  /**
   * Try to convert the given schema property to a valid one.
   */
  public static void fixSchemaPathIsRequired(IMuleProject muleProject, Map<String, ? super String> readerProperties) {
    Object schemaPathObj = readerProperties.get("schemaPath");
    if (schemaPathObj != null && schemaPathObj instanceof String) {
      String schemaPath = (String) schemaPathObj;
      if (StringUtils.isNotBlank(schemaPath)) {
        Path originalSchemaPath = Paths.get(schemaPath);
        IFolder muleResourcesFolder = muleProject.getMuleResourcesFolder();
        Path abstolutePathToResourceFolder = muleResourcesFolder.getLocation().toFile().toPath();
        int totalSegments = originalSchemaPath.getNameCount();
        // Tries suffixes from shortest to longest: for "a/b/s.ffd" (3 names) it checks s.ffd, then
        // b/s.ffd, then a/b/s.ffd, and stops at the first that exists. If none exists, or the
        // value is missing, blank or not a String, the map is left unchanged.
        for (int segmentsFromBack = 1; (totalSegments - segmentsFromBack) >= 0; segmentsFromBack++) {
          Path candidatePath = originalSchemaPath.subpath(totalSegments - segmentsFromBack, totalSegments);
          Path pathRelativeToProject = abstolutePathToResourceFolder.resolve(candidatePath);
          if (pathRelativeToProject.toFile().exists()) {
            readerProperties.put("schemaPath", pathRelativeToProject.toString());
            return;
          }
        }
      }
    }
    return;
  }
}
