/*
 * Tells PomDeletedEventHandler listeners that a POM resource was deleted from a project. The
 * resource and project captured at construction are passed to onPomDeleted under the POM_DELETED
 * type.
 */
package org.mule.tooling.core.event;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PomDeletedEvent implements IEvent<PomDeletedEventHandler> {

    private IResource resource;
    private IProject project;

    public PomDeletedEvent(IResource resource, IProject project) {
        this.resource = resource;
        this.project = project;
    }

    @Override
    public EventType<PomDeletedEventHandler> getAssociatedType() {
        return CoreEventTypes.POM_DELETED;
    }

    @Override
    public void dispatch(PomDeletedEventHandler handler) {
        handler.onPomDeleted(this.resource, project);
    }

}
