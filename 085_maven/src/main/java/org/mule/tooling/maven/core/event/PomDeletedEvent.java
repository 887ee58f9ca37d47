/*
 * Event fired when a pom.xml is removed. It holds the deleted resource and its project, and
 * dispatch hands both to the handler's onPomDeleted under the POM_DELETED type.
 */
package org.mule.tooling.maven.core.event;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PomDeletedEvent  implements IEvent<PomDeletedEventHandler>{
	private IResource resource;
	private IProject project;
	public PomDeletedEvent(IResource resource,IProject project) {
		this.resource = resource;
		this.project = project;
	}

	@Override
	public EventType<PomDeletedEventHandler> getAssociatedType() {
		return MavenCoreEventTypes.POM_DELETED;
	}

	@Override
	public void dispatch(PomDeletedEventHandler handler) {
		handler.onPomDeleted(resource,project);
	}

}
