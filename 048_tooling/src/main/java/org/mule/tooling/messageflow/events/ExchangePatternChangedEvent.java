package org.mule.tooling.messageflow.events;

import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

/**
 * Event dispatched when an editpart changes its exchange pattern. Any module
 * interested in when this happens can subscribe by adding a listener using the
 * Mule Event Bus
 */
public class ExchangePatternChangedEvent implements IEvent<IExchangePatternChangedListener> {

    /**
     * The edit part whose exchange pattern changed, passed as is to each listener.
     */
    private final EntityEditPart<?> editPart;

    public ExchangePatternChangedEvent(EntityEditPart<?> editPart) {
        this.editPart = editPart;
    }

    /**
     * Only listeners registered for ON_EXCHANGE_PATTERN_CHANGE receive this event.
     */
    @Override
    public EventType<IExchangePatternChangedListener> getAssociatedType() {
        return EditPartEventTypes.ON_EXCHANGE_PATTERN_CHANGE;
    }

    /**
     * The listener method is named handle rather than following the on-prefixed naming of the
     * other listeners.
     */
    @Override
    public void dispatch(IExchangePatternChangedListener handler) {
        handler.handle(editPart);
    }

}
