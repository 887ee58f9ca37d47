package org.mule.tooling.core.event;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Receives PomDeletedEvent, once per event, with the removed POM resource.
 */
public interface PomDeletedEventHandler extends IEventHandler {

    /**
     * Called when the Pom is deleted
     *
     * @param resource Resource POM affected.
     * @param project  Project that contains the POM.
     */
    void onPomDeleted(IResource resource, IProject project);

}
