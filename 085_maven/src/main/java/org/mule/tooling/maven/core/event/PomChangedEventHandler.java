/*
 * Callback interface for pom change events: onPomChanged receives the file and project, and
 * postPomChanged receives the file and the project's Maven decorator.
 */
package org.mule.tooling.maven.core.event;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface PomChangedEventHandler extends IEventHandler
{

    public void onPomChanged(IResource resource,IProject project);
    public void postPomChanged(IResource resource,MavenMuleProjectDecorator mavenProject);
}
