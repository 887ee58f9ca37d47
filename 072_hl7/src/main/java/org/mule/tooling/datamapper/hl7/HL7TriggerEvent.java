package org.mule.tooling.datamapper.hl7;

import java.io.File;

/**
 * A trigger event of a message type (such as A01) and the schema of its message.
 */
public class HL7TriggerEvent {

    private String name;
    private File schema;

    public HL7TriggerEvent(String name, File schema) {
        this.name = name;
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public File getSchema() {
        return schema;
    }

    /**
     * The trigger event combo has no label provider, so JFace shows this name through toString.
     */
    @Override
    public String toString() {
        return getName();
    }
}
