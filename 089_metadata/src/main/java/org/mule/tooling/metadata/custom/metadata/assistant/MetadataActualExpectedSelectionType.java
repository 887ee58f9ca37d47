package org.mule.tooling.metadata.custom.metadata.assistant;

import java.util.stream.Stream;

/**
 * This is a utility enumerator for the possible metadata selections
 */
public enum MetadataActualExpectedSelectionType {
    ACTUAL("Actual"),
    EXPECTED("Expected"),
    NONE("None");

    private final String metadataActualExpectedPreference;

    private MetadataActualExpectedSelectionType(String metadataActualExpectedPreference) {
        this.metadataActualExpectedPreference = metadataActualExpectedPreference;
    }

    public String getMetadataActualExpectedPreference() {
        return metadataActualExpectedPreference;
    }

    /**
     * Gets the specific MetadataActualExpectedSelectionType from a string, ignoring case
     * @param value string to search for
     * @return MetadataActualExpectedSelectionType if it found it, otherwise null
     */
    public static MetadataActualExpectedSelectionType find(String value) {
        // Matches the display labels "Actual", "Expected" and "None", ignoring case. An unknown or
        // null value returns null rather than NONE, so callers must check for null.
        return Stream.of(values())
                .filter(item -> item.metadataActualExpectedPreference.equalsIgnoreCase(value))
                .findFirst()
                .orElseGet(() -> null);
    }
}
