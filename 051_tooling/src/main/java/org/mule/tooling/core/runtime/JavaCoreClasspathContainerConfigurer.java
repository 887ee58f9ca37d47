/*
 * Implements the container configurer on top of JavaCore. Containers are read and set through
 * JDT's static API, and Mule projects come from MuleRuntime. It also keeps, per Java project, a
 * set of container paths marked as initializing. containerInitializing adds a path,
 * containerInitialized removes it, and isContainerInitializing reports whether the path is in the
 * set. Debug logging of these transitions is on only when the
 * org.mule.tooling.core.runtime.classpath system property is set.
 */
package org.mule.tooling.core.runtime;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;

public class JavaCoreClasspathContainerConfigurer implements ClasspathContainerConfigurer {

    /**
     * Boolean.getBoolean reads the system property once, at class load. It yields true only when
     * the property equals true, ignoring case.
     */
    private static final boolean DEBUG_CLASSPATH_EVENTS = Boolean.getBoolean("org.mule.tooling.core.runtime.classpath");

    private static void debug(Runnable runnable) {
        if (DEBUG_CLASSPATH_EVENTS) {
            runnable.run();
        }
    }

    private Map<IJavaProject, Set<IPath>> initializingContainers = new ConcurrentHashMap<>();

    @Override
    public IClasspathContainer getClasspathContainer(IPath containerPath, IJavaProject project) throws JavaModelException {
      return JavaCore.getClasspathContainer(containerPath, project);
    }

    @Override
    public void configureContainerInProjects(IClasspathContainer targetContainer,
                                             Collection<IJavaProject> projects,
                                             IPath containerPath
    ) {
      try {
        // The same container instance is assigned to every project in a single call, with the
        // projects and containers arrays of equal length. A JavaModelException is logged with the
        // comma-joined project names instead of being thrown.
        JavaCore.setClasspathContainer(containerPath,
                                       projects.toArray(new IJavaProject[projects.size()]),
                                       arrayWithNcopiesOf(projects.size(), targetContainer),
                                       null);
      } catch (JavaModelException e) {
        String projectNames = projects.stream()
                                    .map(p -> p.getProject().getName())
                                    .collect(Collectors.joining(", "));
        MuleCorePlugin.logError("There was a problem initializing the " + targetContainer.getPath()
          + " classpath container for projects " + projectNames, e);
      }
    }

    /**
     * Builds an array holding size copies of the first vararg. Arrays.copyOf keeps the runtime
     * component type of the varargs array, so the cast back to T[] holds. For size 3 and container
     * c the result is [c, c, c], and size 0 gives an empty array.
     */
    private <T> T[] arrayWithNcopiesOf(int size, T... something) {
      Object[] newArray = Arrays.copyOf(something, size);
      Arrays.fill(newArray, something[0]);
      return (T[]) newArray;
    }

    @Override
    public IMuleProject getMuleProject(IJavaProject javaProject) {
      return MuleRuntime.create(javaProject.getProject());
    }

    @Override
    public void containerInitializing(IPath containerPath, IJavaProject javaProject) {
        debug(() -> MuleCorePlugin.logInfo("Start container initialization: " + debugPrint(javaProject, containerPath)));

        getContainersFor(javaProject).add(containerPath);
    }

    @Override
    public boolean isContainerInitializing(IPath containerPath, IJavaProject javaProject) {
        boolean result = getContainersFor(javaProject).contains(containerPath);
        debug(() -> MuleCorePlugin.logWarning("Querying initializing state: " + result + " "
                + debugPrint(javaProject, containerPath)));
        return result;
    }

    @Override
    public void containerInitialized(IPath containerPath, IJavaProject javaProject) {
        getContainersFor(javaProject).remove(containerPath);

        debug(() -> {
            MuleCorePlugin.logInfo("Finished container initialization: " + debugPrint(javaProject, containerPath));
            // Sums the set sizes across all projects. The sum is -1 only when no project was ever
            // registered, because emptied sets stay in the map.
            MuleCorePlugin.logInfo("Remaining containers to initialize: " + initializingContainers.values().stream()
                    .map(x -> x.size())
                    .reduce((x, y) -> x + y)
                    .orElse(-1));
        });
    }

    private Set<IPath> getContainersFor(IJavaProject javaProject) {
        // computeIfAbsent on the ConcurrentHashMap creates at most one synchronized set per
        // project, even with concurrent callers. The set is not removed from the map afterwards.
        return initializingContainers.computeIfAbsent(javaProject,
                k -> (Set<IPath>) Collections.synchronizedSet(new HashSet<IPath>()));
    }

    private IPath debugPrint(IJavaProject javaProject, IPath containerPath) {
        return javaProject.getProject().getFullPath().append(containerPath);
    }
}
