package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.utils.eventbus.IEventHandler;

/**
 * Implement this interface to be called back when a {@link EntityEditPart} is selected.
 */
public interface IEditPartSelectedEventListener extends IEventHandler{

    /**
     * Called with the configuration that owns the selection and the edit part that was selected.
     */
    void onEditPartSelected(MuleConfiguration muleConfiguration,EntityEditPart<?> editPart);
}
