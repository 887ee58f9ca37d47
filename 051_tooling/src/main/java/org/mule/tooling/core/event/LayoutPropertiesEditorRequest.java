/*
 * Event with no payload: getAssociatedType returns the LAYOUT_PROPERTIES_EDITOR_REQUEST constant
 * from CoreEventTypes, and dispatch calls onLayoutRequested on whichever handler it is given.
 */
package org.mule.tooling.core.event;

import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class LayoutPropertiesEditorRequest implements IEvent<ILayoutPropertiesEditorRequested> {

    public EventType<ILayoutPropertiesEditorRequested> getAssociatedType() {
        return CoreEventTypes.LAYOUT_PROPERTIES_EDITOR_REQUEST;
    }

    public void dispatch(ILayoutPropertiesEditorRequested handler) {
        handler.onLayoutRequested();
    }
}
