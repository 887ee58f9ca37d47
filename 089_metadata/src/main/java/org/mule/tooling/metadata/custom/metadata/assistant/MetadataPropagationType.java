/*
 * Names six metadata slots, input or output crossed with payload, attributes or variables, and
 * gives each a combined slot name and a bare element name.
 */
package org.mule.tooling.metadata.custom.metadata.assistant;

/**
 * This is a utility enumerator that encapsulates all the possible metadata properties and contains useful parameters
 */
public enum MetadataPropagationType {
    INPUT_PAYLOAD("Input-Payload", "Payload"),
    INPUT_ATTRIBUTES("Input-Attributes", "Attributes"),
    INPUT_VARIABLE("Input-Variables", "Variables"),
    OUTPUT_PAYLOAD("Output-Payload", "Payload"),
    OUTPUT_ATTRIBUTES("Output-Attributes", "Attributes"),
    OUTPUT_VARIABLE("Output-Variables", "Variables");

    /**
     * Label combining direction and element, different for every constant.
     */
    private final String metadataCustomTypeName;

    /**
     * Element label alone, shared by the input and output constants of the same element.
     */
    private final String metadataElementName;

    private MetadataPropagationType(String metadataCustomTypeName, String metadataElementName) {
        this.metadataCustomTypeName = metadataCustomTypeName;
        this.metadataElementName = metadataElementName;
    }

    public String getMetadataCustomTypeName() {
        return metadataCustomTypeName;
    }

    public String getMetadataElementName() {
        return metadataElementName;
    }
}
