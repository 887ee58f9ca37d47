package org.mule.tooling.metadata.custom.metadata.assistant;

/**
 * Which side (actual or expected) of an element's metadata the user chose for one propagation direction. The
 * element is payload, attributes or a variable's name.
 */
public class MetadataActualExpectedPreference {

    private final MetadataPropagationType metadataPropagationType;
    private MetadataActualExpectedSelectionType metadataSelectionType;
    private final String elementName;

    public MetadataActualExpectedPreference(MetadataPropagationType metadataPropagationType,
                                            MetadataActualExpectedSelectionType metadataSelectionType, String elementName) {
        this.metadataPropagationType = metadataPropagationType;
        this.metadataSelectionType = metadataSelectionType;
        this.elementName = elementName;
    }

    public MetadataPropagationType getMetadataPropagationType() {
        return metadataPropagationType;
    }

    public MetadataActualExpectedSelectionType getMetadataSelectionType() {
        return metadataSelectionType;
    }

    public void setMetadataSelectionType(MetadataActualExpectedSelectionType metadataSelectionType) {
        this.metadataSelectionType = metadataSelectionType;
    }

    public String getElementName() {
        return elementName;
    }
}
