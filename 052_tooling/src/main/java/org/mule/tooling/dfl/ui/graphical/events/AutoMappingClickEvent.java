/*
 * Wraps an auto-mapping click as an event-bus event. It holds a source and a target mapping node
 * and reports the ON_AUTO_MAPPING_CLICK type, so the bus reaches IAutoMappingClick handlers.
 * Dispatch passes both nodes to each handler.
 */
package org.mule.tooling.dfl.ui.graphical.events;

import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class AutoMappingClickEvent implements IEvent<IAutoMappingClick> {

    private MappingNode sourceMappingNode;
    private MappingNode targetMappingNode;

    /**
     * Both nodes are stored as given, with no null checks, and are handed unchanged to
     * onAutoMappingclick.
     */
    public AutoMappingClickEvent(MappingNode sourceMappingNode, MappingNode targetMappingNode) {
        this.sourceMappingNode = sourceMappingNode;
        this.targetMappingNode = targetMappingNode;
    }

    @Override
    public EventType<IAutoMappingClick> getAssociatedType() {
        return GraphicalEventTypes.ON_AUTO_MAPPING_CLICK;
    }

    @Override
    public void dispatch(IAutoMappingClick handler) {
        handler.onAutoMappingclick(sourceMappingNode, targetMappingNode);
    }

}
