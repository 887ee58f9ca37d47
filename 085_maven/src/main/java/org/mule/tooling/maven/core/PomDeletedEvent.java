/*
 * Carries a deleted POM resource and its project through the event bus. getAssociatedType reports
 * the POM_DELETED key, and dispatch passes both stored values to the handler's onPomDeleted.
 */
package org.mule.tooling.maven.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PomDeletedEvent implements IEvent<PomDeletedEventHandler> {

    /**
     * Both fields are set only by the constructor and are handed to handlers exactly as given,
     * nulls included.
     */
    private IResource resource;
    private IProject project;

    public PomDeletedEvent(IResource resource, IProject project) {
        this.resource = resource;
        this.project = project;
    }

    public EventType<PomDeletedEventHandler> getAssociatedType() {
        return MavenCoreEventTypes.POM_DELETED;
    }

    @Override
    public void dispatch(PomDeletedEventHandler handler) {
        handler.onPomDeleted(resource, project);
    }
}
