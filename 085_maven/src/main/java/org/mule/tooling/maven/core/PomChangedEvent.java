/*
 * Carries a changed POM resource and its project through the event bus. getAssociatedType reports
 * the POM_CHANGED key, and dispatch passes both stored values to the handler's onPomChanged.
 */
package org.mule.tooling.maven.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class PomChangedEvent implements IEvent<PomChangedEventHandler> {

    /**
     * Both fields are set only by the constructor and are handed to handlers exactly as given,
     * nulls included.
     */
    private IResource resource;
    private IProject project;

    public PomChangedEvent(IResource resource, IProject project) {
        this.resource = resource;
        this.project = project;
    }

    public EventType<PomChangedEventHandler> getAssociatedType() {
        return MavenCoreEventTypes.POM_CHANGED;
    }

    @Override
    public void dispatch(PomChangedEventHandler handler) {
        handler.onPomChanged(resource, project);
    }
}
