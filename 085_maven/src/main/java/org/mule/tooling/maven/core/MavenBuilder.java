/*
 * Incremental Eclipse project builder that watches build deltas for pom.xml files. On each
 * incremental build it walks the resource delta. For a pom.xml in a Maven-based project it
 * re-decorates the built project, then fires a deletion or change event on the plugin's event bus
 * for listeners of MavenCoreEventTypes. MavenNature puts this builder into a project's build spec
 * through getMavenBuilderCommand and BUILDER_ID.
 */
package org.mule.tooling.maven.core;

import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.core.event.PomChangedEvent;
import org.mule.tooling.maven.core.event.PomDeletedEvent;
import org.mule.tooling.maven.utils.MavenUtils;

public class MavenBuilder extends IncrementalProjectBuilder {
    
    /**
     * The build command created below carries this name, and the platform finds this builder by
     * it.
     */
    public static String BUILDER_ID = "org.mule.tooling.maven.mavenBuilder";
    
    /**
     * Creates a new, unsaved build command for this builder; the caller must still add it to the
     * build spec and save the description.
     */
    public static ICommand getMavenBuilderCommand(IProjectDescription description) {
        ICommand mavenBuilderCommand =description.newCommand();
        mavenBuilderCommand.setBuilderName(MavenBuilder.BUILDER_ID);
        return mavenBuilderCommand;
    }
    
    @Override
    protected IProject[] build(int trigger, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
        IProject project = getProject();
        // getDelta returns null when no earlier build state exists, as on a full build, so nothing
        // is visited then.
        IResourceDelta delta = getDelta(project);
        if (delta != null) {
             visitDelta(project, delta);
        }
        // Returning null asks for no deltas of other projects on the next build.
        return null;
    }
    
    private  void visitDelta(final IProject project, IResourceDelta delta) throws CoreException {
    	delta.accept(new IResourceDeltaVisitor() {
            @Override
            public boolean visit(IResourceDelta delta) throws CoreException {
            	IResource resource = delta.getResource();
            	// Matching is by file name alone, so a pom.xml in any folder of the project
            	// counts.
            	if(resource!=null && "pom.xml".equals(resource.getName())) {
            		if(MavenUtils.isMavenBased(resource.getProject())){
            			// The decorator gets the built project, while the check above used the
            			// project that owns the pom resource.
            			MavenMuleProjectDecorator.decorate(MuleRuntime.create(project));
            			// Kind is tested as a bit mask, and removal is checked first; an added
            			// pom.xml fires no event but is still decorated above.
            			if ((delta.getKind() & IResourceDelta.REMOVED) != 0) {
                            MavenPlugin.getEventBus().fireEvent(new PomDeletedEvent(resource,project));
                        } else if ((delta.getKind() & IResourceDelta.CHANGED) != 0) {
                            MavenPlugin.getEventBus().fireEvent(PomChangedEvent.fileChanged(resource,project));
                        }
            		}
                    // Returning false stops the visitor from descending below the pom resource.
                    return false;
                }
                // Any other resource returns true, so its children are still visited.
                return true;
            }
        });
    }
}
