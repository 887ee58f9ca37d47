/*
 * Tells listeners that one property of a Mule project was modified, pairing the project with that
 * property's name. It is tied to the project-modified event type, and dispatch forwards both
 * values to the listener.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class MuleProjectModifiedEvent implements IEvent<IMuleProjectModifiedListener>{

    private IMuleProject project;
    /**
     * Name of the modified property, passed through without any check.
     */
    private String propertyName;

    public MuleProjectModifiedEvent(IMuleProject project, String propertyName) {
        super();
        this.project = project;
        this.propertyName = propertyName;
    }

    @Override
    public EventType<IMuleProjectModifiedListener> getAssociatedType() {
        return CoreEventTypes.ON_MULE_PROJECT_MODIFIED;
    }

    @Override
    public void dispatch(IMuleProjectModifiedListener handler) {
        handler.onMuleProjectModified(project, propertyName);
    }

}
