/*
 * Wraps a file referenced by a path in a Mule project, together with its workspace resource, its
 * classpath path if it has one, and the project folders it is allowed to sit in. Static helpers
 * build instances from a path. They also pick out the resources that are not in an allowed folder,
 * so those can be named in a message and copied. A copy goes into a project folder under a name
 * made unique there, and copy errors are logged instead of thrown.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

public class Resource {

  private final String        path;
  private final Optional<String> pathInClasspath;
  private final Optional<File> file;
  private final IFile         iFile;


  private final List<IPath> allowedPaths;

  public Resource(String path, IFile iFile, Optional<String> pathInClasspath, Optional<File> file, List<IPath> allowedPaths) {
    this.path = path;
    this.iFile = iFile;
    this.pathInClasspath = pathInClasspath;
    this.file = file;
    this.allowedPaths = allowedPaths;
  }

  public String getFileName() {
    return getFile().getName();
  }

  public File getFile() {
    // Falls back to a file built from the raw path when no file was resolved.
    return file.orElseGet(() -> new File(path));
  }

  public static Optional<String> getResourcesToCopyMessage(List<Resource> resources) {
    String message = getResourcesToCopyStream(resources).map(Resource::getFileName).collect(Collectors.joining(", "));
    // Empty when no resource needs copying; otherwise the file names are joined with a comma and a
    // space, e.g. "a.json, b.xml".
    return Optional.ofNullable(message.isEmpty() ? null : message);
  }

  public static Stream<Resource> getResourcesToCopyStream(List<Resource> resources) {
    return resources.stream().filter(example -> !example.isInValidResourcesFolder());
  }

  public static Optional<Resource> create(String path, IMuleProject muleProject) {
    final File file = CoreUtils.pathToFile(path, muleProject, false);
    // Empty when the path does not resolve to a file for this project.
    return Optional.ofNullable(file).map(f -> create(path, f, muleProject));
  }

  public static Resource create(String path, File file, IMuleProject muleProject) {
    return new Resource(path, CoreUtils.getResourceFromFile(file), CoreUtils
        .toClasspathResource(file, muleProject), Optional.ofNullable(file),
                        Arrays.asList(IMuleResources.MULE_RESOURCES_FOLDER_PATH));
  }

  public String getPath() {
    return path;
  }

  public Optional<String> getPathInClasspath() {
    return pathInClasspath;
  }

  /**
   * True only when the resource has a classpath path and its project-relative path starts with one
   * of the allowed paths; a resource with no classpath path is never counted as inside one.
   */
  public boolean isInValidResourcesFolder() {
    if (pathInClasspath.isPresent()) {
      final IPath projectRelativePath = iFile.getProjectRelativePath();
      return allowedPaths.stream().anyMatch(allowedPath -> allowedPath.isPrefixOf(projectRelativePath));
    } else {
      return false;
    }
  }

  public void copyTo(IFolder folder) {
    // Only resources with no classpath path are copied, under a name made unique against the
    // target folder's contents on disk.
    if (!pathInClasspath.isPresent()) {
      File resourceFile = getFile();
      try (InputStream is = new FileInputStream(resourceFile)) {
        String uniqueName = MuleResourceUtils.getUniqueFileName(folder.getRawLocation().toFile(), resourceFile.getName());
        MuleResourceUtils.createFile(folder, uniqueName, is);
      } catch (IOException | CoreException e) {
        MuleCorePlugin.logError("Error copying resources", e);
      }
    }
  }

}
