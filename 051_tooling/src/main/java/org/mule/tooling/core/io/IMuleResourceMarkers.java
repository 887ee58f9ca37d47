package org.mule.tooling.core.io;

/**
 * Marker id and marker attribute names for missing extension markers.
 */
public interface IMuleResourceMarkers {

    /**
     * Marker type id for a missing extension; the two attributes below record the missing
     * extension's name and qualifier.
     */
    public static final String MARKER_ID_MISSING_EXTENSION = "org.mule.tooling.markers.missing_extension_marker";
    public static final String MARKER_ATTRIBUTE_MISSING_EXTENSION_NAME = "missing_extension_name";
    public static final String MARKER_ATTRIBUTE_MISSING_EXTENSION_QUALIFIER = "missing_extension_qualifier";

}
