package org.mule.tooling.platform.events;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * Public API for project event listening.
 * <p>
 * Implement this interface to react to Mule project lifecycle events. Callback methods receive the
 * affected project and, for file events, the affected file.
 * </p>
 */
public interface IProjectEventListener {
    /** Fired when a new Mule project is created. */
    void onProjectCreated(IProject project);

    /** Fired when a Mule project is opened (e.g., workspace startup). */
    void onProjectOpened(IProject project);

    /** Fired when a Mule project is closed. */
    void onProjectClosed(IProject project);

    /** Fired when a Mule project is removed. */
    void onProjectRemoved(IProject project);
    
    /**
     * Receives the project, the affected package fragment root and the Maven dependency for an
     * added classpath entry. Implementations must accept all three arguments even if they use only
     * some.
     */
    void onClasspathEntryAdded(
    		IProject project, 
    		IPackageFragmentRoot affectedJar,
    		MavenDependency entry
    		);
    
    /**
     * Counterpart of onClasspathEntryAdded with the same three arguments, for a removed classpath
     * entry. Both methods are abstract, so every implementer must provide them.
     */
    void onClasspathEntryRemoved(
    		IProject project, 
    		IPackageFragmentRoot affectedJar,
    		MavenDependency entry
    		);
    

    /**
     * Fired when a file within a Mule project is changed.
     *
     * @param project the affected project
     * @param file the changed file
     */
    void onFileChanged(IProject project, IFile file);

    /**
     * Fired when a file within a Mule project is added.
     *
     * @param project the affected project
     * @param file the added file
     */
    void onFileAdded(IProject project, IFile file);

    /**
     * Fired when a file within a Mule project is removed.
     *
     * @param project the affected project
     * @param file the removed file
     */
    void onFileRemoved(IProject project, IFile file);
}
