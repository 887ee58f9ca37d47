/*
 * Pairs each runtime FailureType with a message for the user. getConnectionFailureType scans the
 * constants in declaration order for the one holding the same FailureType, and falls back to
 * UNSPECIFIED.
 */
package org.mule.tooling.metadata.api.impl;

import org.mule.common.FailureType;

/**
 * The message shown to the user for each kind of connection failure.
 */
public enum ConnectionFailureType {

    INVALID_CREDENTIALS(FailureType.INVALID_CREDENTIALS, "Invalid credentials"),
    INVALID_CONFIGURATION(FailureType.INVALID_CONFIGURATION, "Invalid configuration"),
    UNKNOWN_HOST(FailureType.UNKNOWN_HOST, "Unknown host"),
    CONNECTION_FAILURE(FailureType.CONNECTION_FAILURE, "Could not connect"),
    RESOURCE_UNAVAILABLE(FailureType.RESOURCE_UNAVAILABLE, "Resource unavailable"),
    UNSPECIFIED(FailureType.UNSPECIFIED, "Unexpected error");

    private final FailureType failureType;
    private final String message;

    ConnectionFailureType(FailureType failureType, String message) {
        this.failureType = failureType;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The type of the given failure; UNSPECIFIED for null.
     */
    public static ConnectionFailureType getConnectionFailureType(FailureType failureType) {
        // Enum constants are singletons, so identity comparison with == is enough to match them.
        for (ConnectionFailureType type : values()) {
            if (type.failureType == failureType) {
                return type;
            }
        }
        // Reached for null or for any FailureType not paired above. For example, null gives
        // UNSPECIFIED, whose message is "Unexpected error".
        return UNSPECIFIED;
    }
}
