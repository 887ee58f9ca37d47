/*
 * Callback interface that event-bus listeners implement to learn which pom.xml resource was
 * deleted from which project.
 */
package org.mule.tooling.maven.core.event;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface PomDeletedEventHandler extends IEventHandler
{

    public void onPomDeleted(IResource resource,IProject project);

}
