/*
 * Reads and installs classpath containers on Java projects and tracks whether a container path is
 * initializing for a project. The initializers use it to find the Mule project behind a Java
 * project and to install the container built from resolved artifacts.
 */
package org.mule.tooling.core.runtime;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.model.IMuleProject;

public interface ClasspathContainerConfigurer {

  IClasspathContainer getClasspathContainer(IPath containerPath, IJavaProject project) throws JavaModelException;

  void containerInitializing(IPath containerPath, IJavaProject project);

  boolean isContainerInitializing(IPath containerPath, IJavaProject project);

  void containerInitialized(IPath containerPath, IJavaProject project);

  void configureContainerInProjects(IClasspathContainer container, Collection<IJavaProject> javaProjects, IPath containerPath);

  IMuleProject getMuleProject(IJavaProject javaProject);

}
