/*
 * Turns absolute file locations into display labels for requirement managers. A path under the
 * project's location becomes project-relative, and any other path stays absolute; both are
 * rendered with the operating system's separators.
 */
package org.mule.tooling.core.dependencymanagement;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.model.IMuleProject;

public abstract class AbstractRequirementManager implements RequirementDependencyManager {

    /**
     * Returns null for a null location. For example, /ws/app/lib/x.jar in a project at /ws/app
     * yields lib/x.jar.
     */
    protected static String absoluteLocationToLabel(String absoluteLocation, IMuleProject project) {
        if (absoluteLocation != null) {
            IPath path = new Path(absoluteLocation);
            IPath relativeToProjectOrAbsolute = makeRelativeIfInside(path, project);
            return relativeToProjectOrAbsolute.toOSString();
        }
        return null;
    }

    protected static IPath makeRelativeIfInside(IPath path, IMuleProject project) {
        return contains(path, project) ? path.makeRelativeTo(project.getLocation()) : path;
    }

    protected static boolean contains(IPath absolutePath, IMuleProject project) {
        return project.getLocation().isPrefixOf(absolutePath);
    }
}
