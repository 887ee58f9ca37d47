/*
 * Holds a fixed source object and event type string, made through the constructor or create. The
 * source is stored untyped.
 */
package org.mule.tooling.model.messageflow;

import java.util.Collection;

public class Event {
    
    private final Object source;
    private final String eventType;

    public Event(Object source, String eventType) {
        this.source = source;
        this.eventType = eventType;
    }

    /**
     * Callers must use the accessor that matches what was passed: one entity here, or a collection
     * in getSourceAsList.
     */
    public MessageFlowEntity getSource() {
        return (MessageFlowEntity) source;
    }
    
    public Collection<MessageFlowEntity> getSourceAsList() {
        return (Collection<MessageFlowEntity>) source;
    }

    public String getEventType() {
        return eventType;
    }

    public static Event create(Object source, String eventType) {
        
        return new Event(source, eventType);
    }
}
