/*
 * Classpath container named by Maven-style coordinates, whose path is MULE_LIB followed by the
 * coordinates with each colon turned into a path separator. Static helpers build such paths, read
 * the coordinates back from them and test whether an entry belongs to one. Identity rests on the
 * converted name alone. Entries are left to subclasses; this class returns null.
 */
package org.mule.tooling.core.utils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;

public class MuleUserLibraryClasspathContainer implements IClasspathContainer {

	public static final String MULE_LIB_PREFIX = "MULE_LIB";
	protected static final String PATH_SEPARATOR = String.valueOf('/');

	private String name;

	public MuleUserLibraryClasspathContainer(String name) {
		// Stores the slash form, so "org.mule:foo:1.0" becomes "org.mule/foo/1.0" and the path is
		// MULE_LIB/org.mule/foo/1.0.
		this.name = getContainerPathQualifier(name);
	}

	@Override
	public IClasspathEntry[] getClasspathEntries() {
		return null;
	}

	@Override
	public String getDescription() {
		return name;
	}

	@Override
	public int getKind() {
		return IClasspathContainer.K_APPLICATION;
	}

	@Override
	public IPath getPath() {
		return getContainerPath(name);
	}

	public static String getCoordinatesFromPath(IPath containerPath) {
		// Inverse of getContainerPath: skips the MULE_LIB segment and joins the rest with colons,
		// turning MULE_LIB/org.mule/foo/1.0 back into "org.mule:foo:1.0".
		StringBuilder coordinatesBuilder =
				new StringBuilder(containerPath.segment(1));
		for (String segment : containerPath.removeFirstSegments(2).segments()) {
			coordinatesBuilder.append(":");
			coordinatesBuilder.append(segment);
		}
		return (coordinatesBuilder.toString());
	}

	public static boolean isMuleLibrary(IClasspathEntry entry) {
		IPath path = entry.getPath();
		if (path.segmentCount() > 0
				&& MuleUserLibraryClasspathContainer.MULE_LIB_PREFIX.equals(path.segment(0))) {
			return true;
		}
		return false;
	}

	public static IPath getContainerPath(String name) {
		return new Path(MULE_LIB_PREFIX + "/" + getContainerPathQualifier(name));
	}

	private static String getContainerPathQualifier(String name) {
		return (name.replaceAll(":", PATH_SEPARATOR));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MuleUserLibraryClasspathContainer other =
				(MuleUserLibraryClasspathContainer) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

}
