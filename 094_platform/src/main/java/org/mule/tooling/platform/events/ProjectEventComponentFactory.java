/*
 * Registers ProjectEventManager as a platform component. It reports that class as the service type
 * and makes a new manager on each creation call.
 */
package org.mule.tooling.platform.events;

import org.mule.tooling.platform.component.IPlatformComponentFactory;

/**
 * Component factory for project event manager.
 */
public class ProjectEventComponentFactory implements IPlatformComponentFactory<ProjectEventManager> {

    @Override
    public Class<ProjectEventManager> getServiceInterface() {
        return ProjectEventManager.class;
    }

    @Override
    public ProjectEventManager createServiceImplementation() {
        return new ProjectEventManager();
    }
}
