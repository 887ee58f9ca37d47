/*
 * Handler for ChangeEditPartRequestedEvent, which calls onSelect with the requested edit part.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ChangeEditPartRequestedEventListener extends IEventHandler {
    void onSelect(EntityEditPart<?> newEditPart);
}
