/*
 * Event announcing that an entity was created on the canvas, carrying the new entity and its
 * project. The type key ON_ELEMENT_CREATED_ON_CANVAS routes it to
 * INewElementCreatedOnCanvasListener handlers, and dispatch forwards both values unchanged.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class CreatedElementOnCanvasEvent implements IEvent<INewElementCreatedOnCanvasListener> {

    private final IMessageFlowEntity entityCreated;
    private IMuleProject project;

    public CreatedElementOnCanvasEvent(IMuleProject project, IMessageFlowEntity entityCreated) {
        this.project = project;
        this.entityCreated = entityCreated;
    }

    public EventType<INewElementCreatedOnCanvasListener> getAssociatedType() {
        return EditPartEventTypes.ON_ELEMENT_CREATED_ON_CANVAS;
    }

    @Override
    public void dispatch(INewElementCreatedOnCanvasListener handler) {
        // The project is passed first and the entity second, which is the reverse of their order
        // in the constructor.
        handler.onCreatedNewElementOnCanvas(this.project, this.entityCreated);
    }
}
