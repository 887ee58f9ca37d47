package org.mule.tooling.datamapper.hl7;

import java.util.List;

/**
 * A message type of an HL7 version (such as ADT) with the trigger events it has a schema for.
 */
public class HL7MessageType {

    private String name;
    private List<HL7TriggerEvent> events;

    public HL7MessageType(String name, List<HL7TriggerEvent> events) {
        this.name = name;
        this.events = events;
    }

    public String getName() {
        return name;
    }

    public List<HL7TriggerEvent> getEvents() {
        return events;
    }

    /**
     * The message type combo has no label provider, so JFace shows this name through toString.
     */
    @Override
    public String toString() {
        return getName();
    }
}
