/*
 * Event asking listeners to switch to another edit part: it holds the target edit part and, on
 * dispatch, passes it to the handler's onSelect. Its type key ON_CHANGE_EDIT_PART_REQUESTED binds
 * it to ChangeEditPartRequestedEventListener handlers.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class ChangeEditPartRequestedEvent implements IEvent<ChangeEditPartRequestedEventListener> {

    private EntityEditPart<?> newEditPart;

    public ChangeEditPartRequestedEvent(EntityEditPart<?> newEditPart) {
        this.newEditPart = newEditPart;
    }

    public EventType<ChangeEditPartRequestedEventListener> getAssociatedType() {
        return EditPartEventTypes.ON_CHANGE_EDIT_PART_REQUESTED;
    }

    @Override
    public void dispatch(ChangeEditPartRequestedEventListener handler) {
        handler.onSelect(newEditPart);
    }
}
