package org.mule.tooling.core.analytics;

/**
 * Property keys for performance events.
 */
public class PerformanceEventProperties {

    /**
     * Time in ms.
     */
    public static final String TIME_IN_MS = "timeInMs";
    public static final String SUB_TYPE = "subType";

    /**
     * Holds only constant keys, so no instance is ever created.
     */
    private PerformanceEventProperties() {
    }
}
