/*
 * Project lifecycle step that hands each user archive on a project's classpath to the project as a
 * newly added jar. Only BaseMuleProject instances are handled; other project types are left
 * unchanged. The runtime, Java and user-library containers are filtered out, and entries that
 * resolve to no file are skipped. A CoreException while reading the classpath is logged and ends
 * the step.
 */
package org.mule.tooling.core.externalNames;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.action.ProjectLifecycleAction;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.impl.model.BaseMuleProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.MuleUserLibraryClasspathContainer;

public class LoadExternalConfigsFromJarsAction implements ProjectLifecycleAction {

  @Override
  public void execute(IMuleProject muleProject, IProgressMonitor monitor) {
    try {
      if (muleProject instanceof BaseMuleProject baseMuleProject) {
        // Built before the entries are listed, so excluded containers are never expanded into
        // files.
        Predicate<IClasspathEntry> containerFilter = isValidContainerForExternalConfigurations();

        List<IClasspathEntry> nonMuleRuntimeClasspathEntries =
            CoreUtils.getNonMuleRuntimeClasspathEntries(baseMuleProject, containerFilter);
        for (IClasspathEntry userFileEntry : nonMuleRuntimeClasspathEntries) {
          File realFileFrom = CoreUtils.getFileForClasspathEntry(userFileEntry, muleProject.getJavaProject());
          if (realFileFrom != null) {
            // The project is passed both as receiver and argument, so it registers the jar's
            // configurations against itself.
            baseMuleProject.onJarAddedToClasspath(realFileFrom, baseMuleProject);
          }
        }
      }
    } catch (CoreException e) {
      // Entries processed before the failure keep their effect; nothing is rolled back.
      MuleCorePlugin.logError("Error getting classpath entries for project " + muleProject.getName(), e);
    }
  }

  private Predicate<IClasspathEntry> isValidContainerForExternalConfigurations() {
    // Accepts an entry only if it is not the runtime container, not a Java container, and not a
    // user library, so only the project's own dependencies remain.
    return ur -> !MuleClasspathContainer.isMuleRuntime(ur)
        && !ProjectClasspathUtils.isJavaContainer(ur)
        && !MuleUserLibraryClasspathContainer.isMuleLibrary(ur);
  }

}
