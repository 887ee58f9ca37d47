package org.mule.tooling.platform.events;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.mule.tooling.core.m2.dependency.MavenDependency;

/**
 * Base implementation of {@link IProjectEventListener} with no-op methods.
 * <p>
 * Designers can extend this class and override only the methods they need.
 * </p>
 */
public class DefaultProjectEventListener implements IProjectEventListener {

    /**
     * Every callback does nothing, so a subclass overrides only the events it reacts to. A method
     * added to IProjectEventListener needs a no-op here too, or this class stops compiling.
     */
    @Override
    public void onProjectCreated(IProject project) {
        // no-op by default
    }

    @Override
    public void onProjectOpened(IProject project) {
        // no-op by default
    }

    @Override
    public void onProjectClosed(IProject project) {
        // no-op by default
    }

    @Override
    public void onFileChanged(IProject project, IFile file) {
        // no-op by default
    }

    @Override
    public void onFileAdded(IProject project, IFile file) {
        // no-op by default
    }

    @Override
    public void onFileRemoved(IProject project, IFile file) {
        // no-op by default
    }

    @Override
    public void onProjectRemoved(IProject project) {
        // no-op by default
    }
    
    /**
     * Classpath callbacks ignore both the affected package fragment root and the dependency.
     */
    @Override
	public void onClasspathEntryAdded(IProject project, IPackageFragmentRoot affectedJar, MavenDependency entry) {
    	// no-op by default
	}
	
	@Override
	public void onClasspathEntryRemoved(IProject project, IPackageFragmentRoot affectedJar, MavenDependency entry) {
		// no-op by default
	}
}
