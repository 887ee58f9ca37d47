package org.mule.tooling.utils.p2;

/**
 * Provides information related to the installation status of a Eclipse Bundle.
 */
public enum InstallationStatus {
    /**
     * INSTALLED means the bundle version is at least the required one, and NEEDS_UPDATE means it
     * is lower.
     */
    INSTALLED,
    NEEDS_UPDATE,
    NOT_INSTALLED
}
