/*
 * Classpath container with the fixed single-segment path MULE_PROJECT_LIB_PREFIX and a localized
 * description. It returns the entry array it was built with, or an empty one. A static check tells
 * whether a Java project's raw classpath already references this container.
 */
package org.mule.tooling.core.utils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

public class ProjectLibsClasspathContainer implements IClasspathContainer {

	public static final String CONTAINER_NAME = Messages.PROJECT_LIBS_CONTAINER_DESCRIPTION;
	public static final String MULE_PROJECT_LIB_PREFIX = "org.mule.tooling.MULE_PROJECT_LIB";

	private final IClasspathEntry[] entries;

	public ProjectLibsClasspathContainer() {
		entries = new IClasspathEntry[0];
	}

	public ProjectLibsClasspathContainer(IClasspathEntry[] entries) {
		this.entries = entries;
	}

	@Override
	public IClasspathEntry[] getClasspathEntries() {
		return entries;
	}

	@Override
	public String getDescription() {
		return CONTAINER_NAME;
	}

	@Override
	public int getKind() {
		return IClasspathContainer.K_APPLICATION;
	}

	@Override
	public IPath getPath() {
		return new Path(MULE_PROJECT_LIB_PREFIX);
	}

	@SuppressWarnings("restriction")
	public static boolean hasProjectLibsClasspathContainer(IJavaProject javaProject) throws JavaModelException {
		if (javaProject != null && javaProject.getProject().isAccessible()) {
			IClasspathEntry[] entries = javaProject.getRawClasspath();
			boolean isMuleRuntime = false;
			for (IClasspathEntry entry : entries) {
				// Keeps scanning after a match and is true when any raw entry's first path segment
				// equals the prefix; a null or inaccessible project gives false.
				isMuleRuntime |= entry.getPath().segment(0).equals(ProjectLibsClasspathContainer.MULE_PROJECT_LIB_PREFIX);
			}
			return isMuleRuntime;
		} else {
			return false;
		}
	}
}
