/*
 * Callback contract for exchange pattern changes; handle receives the edit part that changed.
 */
package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface IExchangePatternChangedListener extends IEventHandler{

    void handle(EntityEditPart<?> editPart);
}
