package org.mule.tooling.core.packageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;

/**
 * The libraries of a project's classpath (its library entries and user libraries, not the runtime's) that an export
 * copies into the archive's lib folder.
 */
public class MuleExportLibsList {

  private final List<File> libraries;

  public MuleExportLibsList(List<File> libraries) {
    this.libraries = libraries;
  }

  public List<File> getLibraries() {
    return Collections.unmodifiableList(libraries);
  }

  /**
   * Every library of the project, and with the linked projects every library of each of them: a domain's applications,
   * or an application's domain when it has its own.
   */
  public static Map<IMuleProject, MuleExportLibsList> getFullMapLib(IMuleProject project, boolean includeLinkedProjects)
      throws CoreException {
    Map<IMuleProject, MuleExportLibsList> libs = new LinkedHashMap<>();
    libs.put(project, of(project));
    if (includeLinkedProjects) {
      if (MuleProjectKind.DOMAIN.classifies(project)) {
        for (IMuleApplicationProject child : MuleProjectKind.DOMAIN.adapt(project).getChildProjects()) {
          libs.put(child, of(child));
        }
      } else if (MuleProjectKind.APPLICATION.classifies(project)) {
        IMuleApplicationProject application = MuleProjectKind.APPLICATION.adapt(project);
        if (!application.hasDefaultDomain() && application.getDomain() instanceof IMuleProject) {
          IMuleProject domain = (IMuleProject) application.getDomain();
          libs.put(domain, of(domain));
        }
      }
    }
    return libs;
  }

  /**
   * The project's libraries that exist on disk, in classpath order.
   */
  public static MuleExportLibsList of(IMuleProject project) throws CoreException {
    List<File> libraries = new ArrayList<>();
    for (IClasspathEntry entry : CoreUtils.getNonMuleRuntimeClasspathEntries(project)) {
      IPath path = CoreUtils.getPathForClasspathEntry(entry, project.getJavaProject());
      if (path != null && path.toFile().isFile()) {
        libraries.add(path.toFile());
      }
    }
    return new MuleExportLibsList(libraries);
  }
}
