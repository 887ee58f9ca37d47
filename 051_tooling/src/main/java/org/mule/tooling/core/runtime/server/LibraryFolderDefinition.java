/*
 * Describes a folder of libraries inside a contributing bundle. On initialization it lists the
 * folder's bundle entries as absolute paths, and on request it filters them into classpath
 * container entries. A path is kept only when the definition is flagged for the container, the
 * path ends in zip or jar or is an existing directory, and its last segment passes the inclusion
 * and exclusion regexes. The regex lists come from classpathInclusion and classpathExclusion child
 * elements. The jar path list starts empty, so initialize must run before
 * getClasspathContainerPaths.
 */
package org.mule.tooling.core.runtime.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.runtime.server.extensionpoint.FolderDefinition;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionContext;

public class LibraryFolderDefinition extends FolderDefinition {

  @ExtensionChildElement(childElementsName = "classpathExclusion", attributeName = "regex", elementType = String.class)
  private List<String> classpathExclusions;

  @ExtensionChildElement(childElementsName = "classpathInclusion", attributeName = "regex", elementType = String.class)
  private List<String> classpathInclusions;

  private List<IPath> jarPaths = new ArrayList<>();

  /**
   * Both regex lists start empty and mutable, so a definition with no inclusion or exclusion
   * elements accepts every name instead of failing on null.
   */
  public LibraryFolderDefinition() {
    setClasspathInclusions(new ArrayList<>());
    setClasspathExclusions(new ArrayList<>());
  }

  @Override
  public void initialize(ExtensionContext extensionContext) {
    super.initialize(extensionContext);
    String folderPath = getPath();
    // Bundle.getEntryPaths returns null when the folder has no entries, hence the guard. Each
    // returned path is relative to the bundle, so it is joined to the bundle root on disk and made
    // absolute before being stored.
    final Enumeration<String> paths = extensionContext.getBundle().getEntryPaths(folderPath);
    if (paths != null) {
      while (paths.hasMoreElements()) {
        final String simplePath = paths.nextElement();
        File jarPath = new File(extensionContext.getBundleRoot(), simplePath);
        String pathUrl = jarPath.getPath();
        IPath path = Path.fromOSString(pathUrl).makeAbsolute();
        this.addJarPath(path);
      }
    }
  }

  /**
   * Adds the given path to the jar paths
   * 
   * @param jarPath
   */
  public void addJarPath(IPath jarPath) {
    jarPaths.add(jarPath);
  }

  public List<IPath> getJarPaths() {
    return jarPaths;
  }

  public List<String> getClasspathExclusions() {
    return classpathExclusions;
  }

  public List<String> getClasspathInclusions() {
    return classpathInclusions;
  }

  public void setClasspathExclusions(List<String> classpathExclusions) {
    this.classpathExclusions = classpathExclusions;
  }

  public void setClasspathInclusions(List<String> classpathInclusions) {
    this.classpathInclusions = classpathInclusions;
  }

  public List<IPath> getClasspathContainerPaths() {
    if (isIncludeInContainer()) {
      List<IPath> classpathContainerPaths = new ArrayList<>(jarPaths.size());
      for (IPath path : jarPaths) {
        if (isValidJavaLibrary(path) && isIncludedInClasspath(path)) {
          classpathContainerPaths.add(path);
        }
      }
      return classpathContainerPaths;
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Inclusions are OR-ed together and exclusions are then AND-ed in, each as a whole-string match
   * on the file name. With inclusions [mule-.*] and exclusions [.*-tests\.jar], mule-core.jar
   * passes, mule-core-tests.jar fails and other.jar fails. An empty inclusion list admits every
   * name.
   */
  private boolean isIncludedInClasspath(IPath path) {
    boolean isIncluded = true;
    if (!getClasspathInclusions().isEmpty()) {
      isIncluded = false;
      for (String inclusion : getClasspathInclusions()) {
        isIncluded |= path.lastSegment().matches(inclusion);
      }
    }
    if (!getClasspathExclusions().isEmpty()) {
      for (String exclusion : getClasspathExclusions()) {
        isIncluded &= !path.lastSegment().matches(exclusion);
      }
      return isIncluded;
    } else {
      return isIncluded;
    }
  }

  /**
   * The extension comparison is case sensitive, so lib.JAR counts only if it is a directory. The
   * directory test reads the file system at call time, so a missing path without a zip or jar
   * extension is rejected.
   */
  private boolean isValidJavaLibrary(IPath path) {
    final String fileExtension = path.getFileExtension();
    if ((fileExtension != null && (fileExtension.equals("zip") || fileExtension.equals("jar"))) ||
        path.toFile().isDirectory()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "Lib Folder -> " + getLabel();
  }

}
