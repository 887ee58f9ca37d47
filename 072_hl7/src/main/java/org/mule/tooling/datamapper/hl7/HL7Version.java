/*
 * Represents one HL7 version: the label taken from its schema folder name and the message types
 * found there. toString gives the label, which the version combo displays.
 */
package org.mule.tooling.datamapper.hl7;

import java.util.List;

public class HL7Version {
    private String versionName;
    private List<HL7MessageType> types;

    public HL7Version(String versionName, List<HL7MessageType> types) {
        this.versionName = versionName;
        this.types = types;
    }

    public String getLabel() {
        return versionName;
    }

    public List<HL7MessageType> getTypes() {
        return types;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
