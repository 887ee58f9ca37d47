/*
 * Carries a Mule configuration and a selected edit part through the event bus under the
 * ON_EDIT_PART_SELECTED type. dispatch passes both values to the listener's onEditPartSelected in
 * the same order the constructor took them.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Event dispatched when a EditPart is selected.
 */
public class EditPartSelectedEvent implements IEvent<IEditPartSelectedEventListener>{

    private EntityEditPart<?> editPart;
    private MuleConfiguration muleConfiguration;

    /**
     * Neither argument is checked for null, so listeners receive whatever was passed in.
     */
    public EditPartSelectedEvent(MuleConfiguration muleConfiguration, EntityEditPart<?> editPart) {
        this.muleConfiguration = muleConfiguration;
        this.editPart=editPart;
    }
    
    @Override
    public EventType<IEditPartSelectedEventListener> getAssociatedType() {
        return EditPartEventTypes.ON_EDIT_PART_SELECTED;
    }

    @Override
    public void dispatch(IEditPartSelectedEventListener handler) {
        handler.onEditPartSelected(muleConfiguration,editPart);
    }

}
