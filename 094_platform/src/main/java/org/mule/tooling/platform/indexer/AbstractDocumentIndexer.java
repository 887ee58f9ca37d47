/*
 * Decides whether an indexer should process an item. handles() applies common filters and then
 * defers to the subclass's doHandles. Project content must lie under one of the project's Java
 * source folders and, when it is a workspace file, must not be hidden or sit inside a hidden
 * directory. Jar content skips these filters. Source folders are recomputed from the resolved
 * classpath on every call.
 */
package org.mule.tooling.platform.indexer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;

public abstract class AbstractDocumentIndexer implements IDocumentIndexer {

  @Override
  public boolean handles(DocumentContent content) {
    if (content == null) {
      return false;
    }

    boolean enabled = false;
    IProject project = content.getProject();
    IPath path = content.getPath();
    if (content.getContainerType() == ContainerType.Project) {
      enabled = isFileInSourceFolder(project, path);
      if (content.getContent() instanceof IFile) {
        IFile file = (IFile) content.getContent();
        enabled = enabled && !isHiddenFileOrChildOfHidden(file);
      }
    } else if (content.getContainerType() == ContainerType.Jar) {
      // Jar content needs no location checks; any other or null container type leaves enabled
      // false.
      enabled = true;
    }

    if (enabled) {
      if (doHandles(project, path)) {
        return true;
      }
    }
    return false;
  }

  protected abstract boolean doHandles(IProject project, IPath path);

  private boolean isFileInSourceFolder(IProject myProject, IPath path) {
    List<IResource> projectSourceDirectories = getProjectSourceDirectories(myProject);
    // Compares file-system locations, so path must be absolute: for example, source folder
    // /ws/p/src/main/java is a prefix of /ws/p/src/main/java/a/B.java.
    return projectSourceDirectories.stream().anyMatch(sourceFolder -> (sourceFolder.getLocation().isPrefixOf(path)));
  }

  private List<IResource> getProjectSourceDirectories(IProject project) {
    List<IResource> result = new ArrayList<IResource>();
    try {
      // Closed or non-Java projects yield an empty list, so their Project content is never
      // handled.
      if (project.isOpen() && project.isNatureEnabled(JavaCore.NATURE_ID)) {
        IJavaProject jProject = JavaCore.create(project);
        // Passing true ignores unresolvable entries instead of failing on them.
        IClasspathEntry[] entries = jProject.getResolvedClasspath(true);
        for (int i = 0; i < entries.length; i++) {
          IClasspathEntry entry = entries[i];
          if (entry.getContentKind() == IPackageFragmentRoot.K_SOURCE) {
            final String relativePath = entry.getPath().toString();
            // Source entry paths are workspace-relative and begin with the project name, so the
            // lookup goes through the workspace root.
            IResource folder = ResourcesPlugin.getWorkspace().getRoot().findMember(relativePath);
            if (folder != null) {
              result.add(folder);
            }
          }
        }
      }
    } catch (CoreException e) {
      // ignored: the directories collected so far are returned
    }

    return result;
  }

  private boolean isHiddenFileOrChildOfHidden(IFile file) {
    if (file.isHidden()) {
      return true;
    } else {
      IContainer parent = file.getParent();
      while (parent != null) {
        // The file itself is tested with the resource hidden flag, but ancestors are tested with
        // the file system's hidden flag on their locations, up to the workspace root.
        if (parent.getLocation().toFile().isHidden()) {
          return true;
        }
        parent = parent.getParent();
      }
    }
    return false;
  }

}
