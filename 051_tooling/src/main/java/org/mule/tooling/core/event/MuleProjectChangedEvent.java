/*
 * Carries a changed Mule project to a listener. getAssociatedType names the project-changed event
 * type used for routing, and dispatch hands over the stored project.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Notifies listeners that a Mule Project has changed.
 *
 */
public class MuleProjectChangedEvent implements IEvent<IMuleProjectChangedListener>{

    /**
     * Set once by the constructor and passed unchanged to every handler given to dispatch.
     */
    private IMuleProject muleProject;

    public MuleProjectChangedEvent(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }
    @Override
    public EventType<IMuleProjectChangedListener> getAssociatedType() {
        return CoreEventTypes.ON_MULE_PROJECT_CHANGED;
    }

    @Override
    public void dispatch(IMuleProjectChangedListener handler) {
            handler.onMuleProjectChanged(muleProject);
    }
}
