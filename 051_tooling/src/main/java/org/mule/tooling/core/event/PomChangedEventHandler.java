package org.mule.tooling.core.event;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Handler for PomChangedEvent. Each dispatch calls exactly one of these two methods, chosen by the
 * event's kind.
 */
public interface PomChangedEventHandler extends IEventHandler {

    /**
     * Called when the Pom is altered
     *
     * @param resource Resource POM affected.
     * @param project  Project that contains the POM.
     */
    void onPomChanged(IResource resource, IProject project);


    /**
     * Called for the post-change notification of an altered Pom.
     *
     * @param resource Resource POM affected.
     * @param project  Project that contains the POM.
     */
    void postPomChanged(IResource resource, IProject project);

}
