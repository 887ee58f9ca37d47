package org.mule.tooling.studoc.commons.utils;

public enum DocUtils {
    INSTANCE;

    /**
     * Removes spaces and/or reserved filename characters
     * @param name The name to be parsed
     * @return The parsed name
     */
    public String parseName(String name) {

        name.replaceAll("\\s", "_");
        // Each run of non-alphanumeric characters becomes one underscore, e.g. "My flow-1" gives
        // "My_flow_1".
        return name.replaceAll("[^a-zA-Z0-9]+","_");

    }
}
