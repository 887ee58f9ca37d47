/*
 * Wraps an auto-mapping activation as an event-bus event. It holds a source and a target mapping
 * node and reports the ON_AUTO_MAPPING_ACTIVATION type, so the bus reaches IAutoMappingActivation
 * handlers. Dispatch passes both nodes to each handler.
 */
package org.mule.tooling.dfl.ui.graphical.events;

import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.utils.eventbus.EventType;
import org.mule.tooling.utils.eventbus.IEvent;

public class AutoMappingActivationEvent implements IEvent<IAutoMappingActivation> {

    private MappingNode sourceMappingNode;
    private MappingNode targetMappingNode;

    /**
     * Both nodes are stored as given, with no null checks, and are later handed unchanged to every
     * handler.
     */
    public AutoMappingActivationEvent(MappingNode sourceMappingNode, MappingNode targetMappingNode) {
        this.sourceMappingNode = sourceMappingNode;
        this.targetMappingNode = targetMappingNode;
    }

    @Override
    public EventType<IAutoMappingActivation> getAssociatedType() {
        return GraphicalEventTypes.ON_AUTO_MAPPING_ACTIVATION;
    }

    @Override
    public void dispatch(IAutoMappingActivation handler) {
        handler.onAutoMappingActivation(sourceMappingNode, targetMappingNode);
    }

}
