package org.mule.tooling.core.runtime.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.mule.tooling.core.runtime.MuleClasspathContainer;

/**
 * Tracks two bindings: each container path to one container, and each container to the set of java
 * projects that use it.
 */
public class MuleContainersStatusModel {

    /**
     * Holder idiom: the instance is created on the first call to instance(), and JVM class
     * initialization creates it exactly once.
     */
    private static class Singleton {

        private static final MuleContainersStatusModel instance = new MuleContainersStatusModel();

    }

    public static MuleContainersStatusModel instance() {
        return Singleton.instance;
    }

    private Map<IPath, MuleClasspathContainer> pathToContainerMap = new HashMap<>();
    /**
     * Containers are hash keys, so lookups depend on MuleClasspathContainer equals and hashCode.
     * Each project set holds a project at most once.
     */
    private Map<MuleClasspathContainer, Set<IJavaProject>> containerToProjectsMap = new HashMap<>();

    /**
     * Generates a binding between a classpath container and a java project.
     * <p>
     * If there's already a binding for a given containerPath, a new binding would not be generated and the passed in container
     * (newContainer) would be ignored, instead the current one would be used, the is no binding for a given containerPath, then
     * newContainer would be used and bound to that path.
     * <p>
     * Besides, the function registers for a given classpath container the set of associated java projects.
     * 
     * @param containerPath JDT classpath container path
     * @param newContainer (possible) container to be bound to the path
     * @param projects java projects to be associated with the container which is bound to the path
     * @return classpath container bound to the path
     */
    public MuleClasspathContainer bind(IPath containerPath, MuleClasspathContainer newContainer,
            Collection<IJavaProject> projects) {
        // Projects go to the container already bound to the path. A second bind on the same path
        // with a different newContainer adds to the first container.
        MuleClasspathContainer targetContainer = bindContainerIfAbsent(containerPath, newContainer);
        addAllToContainerToProjectsMap(targetContainer, projects);
        return targetContainer;
    }

    /**
     * Generates a binding between a classpath container and a java project.
     * <p>
     * If there's already a binding for a given containerPath, a new binding would not be generated and the passed in container
     * (newContainer) would be ignored, instead the current one would be used, the is no binding for a given containerPath, then
     * newContainer would be used and bound to that path.
     * <p>
     * Besides, the function registers for a given classpath container the set of associated java projects.
     * 
     * @param containerPath JDT classpath container path
     * @param newContainer (possible) container to be bound to the path
     * @param project java project to be associated with the container which is bound to the path
     * @return classpath container bound to the path
     */
    public MuleClasspathContainer bind(IPath containerPath, MuleClasspathContainer newContainer, IJavaProject project) {
        MuleClasspathContainer targetContainer = bindContainerIfAbsent(containerPath, newContainer);
        addToContainerToProjectsMap(targetContainer, project);
        return targetContainer;
    }

    private MuleClasspathContainer bindContainerIfAbsent(IPath containerPath, MuleClasspathContainer newContainer) {
        // A path that is already bound keeps its container, so newContainer is stored only on the
        // first bind of that path.
        if (!pathToContainerMap.containsKey(containerPath)) {
            pathToContainerMap.put(containerPath, newContainer);
        }
        MuleClasspathContainer targetContainer = pathToContainerMap.get(containerPath);
        return targetContainer;
    }

    /**
     * Reassigns a classpath container path to a given classpath container and returns all the java projects associated to the
     * previous container.
     * 
     * @param containerPath JDT classpath container path
     * @param newContainer the container to bound to the containerPath
     * @return a Collection {@link IJavaProject} associated with the containerPath binding.
     */
    public Collection<IJavaProject> reassign(IPath containerPath, MuleClasspathContainer newContainer) {
        // put returns the container previously bound to the path. That container's whole project
        // set is taken out and merged into any set newContainer already has.
        MuleClasspathContainer previousValue = pathToContainerMap.put(containerPath, newContainer);
        Collection<IJavaProject> projects = removeFromContainerToProjectsMap(previousValue);
        addAllToContainerToProjectsMap(newContainer, projects);
        return projects;
    }

    /**
     * Creates the set on first use. Adding a project that is already present changes nothing.
     */
    private void addToContainerToProjectsMap(MuleClasspathContainer targetContainer, IJavaProject project) {
        if (!containerToProjectsMap.containsKey(targetContainer)) {
            containerToProjectsMap.put(targetContainer, new HashSet<>());
        }
        containerToProjectsMap.get(targetContainer).add(project);
    }

    private void addAllToContainerToProjectsMap(MuleClasspathContainer newContainer, Collection<IJavaProject> projects) {
        if (!containerToProjectsMap.containsKey(newContainer)) {
            containerToProjectsMap.put(newContainer, new HashSet<>());
        }
        containerToProjectsMap.get(newContainer).addAll(projects);
    }

    private Collection<IJavaProject> removeFromContainerToProjectsMap(MuleClasspathContainer previousValue) {
        return containerToProjectsMap.remove(previousValue);
    }

    /**
     * Retrieves the classpath container associated with a runtimeId
     * 
     * @param runtimeId runtime id
     * @return container associated with the runtime id
     */
    public MuleClasspathContainer getClasspathContainer(String runtimeId) {
        // Finds only containers bound under the exact path that buildContainerPath produces for
        // this id. Returns null when that path was never bound.
        IPath containerPath = MuleClasspathContainer.buildContainerPath(runtimeId);
        return pathToContainerMap.get(containerPath);
    }

    /**
     * Retrieves all the java projects bound to a specific classpath container
     * 
     * @param classpathContainer classpath container
     * @return java projects bound to the classpath container
     */
    public Collection<IJavaProject> getBoundProjects(MuleClasspathContainer classpathContainer) {
        // Returns the model's own set, not a copy, so changes to it change the model. Returns null
        // for a container that has no entry.
        return containerToProjectsMap.get(classpathContainer);
    }
}
